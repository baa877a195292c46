// Stand-in for the platform: a text that may have one value per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
