// Stand-in for the platform: the constants of the blessing template form; the plug-in reads none of them.
package kd.hr.hbp.common.workbench.hr.carebless.constants;

public interface BlessTplConstants {
}
