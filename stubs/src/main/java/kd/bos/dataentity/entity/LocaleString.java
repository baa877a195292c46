// Stand-in for the platform: a localized text that holds the single language of the stand-in.
package kd.bos.dataentity.entity;

import java.util.Objects;

public class LocaleString implements ILocaleString {

    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocaleString && Objects.equals(this.value, ((LocaleString) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value);
    }

    public LocaleString() {
        this(null);
    }

    /** Host side: fastjson builds it back through this from the localeValue it wrote. */
    public void setLocaleValue(String value) {
        this.value = value;
    }
}
