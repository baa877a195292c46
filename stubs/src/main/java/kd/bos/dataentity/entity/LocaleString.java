// Stand-in for the platform: a localized text that holds the single language of the stand-in.
package kd.bos.dataentity.entity;

import java.util.Objects;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class LocaleString implements ILocaleString {

    private final String value;

    /** fastjson builds it back from the localeValue it wrote. */
    @JSONCreator
    public LocaleString(@JSONField(name = "localeValue") String value) {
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
}
