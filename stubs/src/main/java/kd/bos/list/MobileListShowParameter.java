// Stand-in for the platform: the show parameter of a mobile list.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
