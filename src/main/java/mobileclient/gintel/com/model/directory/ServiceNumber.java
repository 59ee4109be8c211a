/*
 * Serializable bean for a service number with a display name and a pattern string; the pattern is
 * kept as text, nothing here compiles or matches it, and all three stay null until set.
 */
package mobileclient.gintel.com.model.directory;

import java.io.Serializable;

public class ServiceNumber implements Serializable {

    protected String number;
    protected String name;
    protected String pattern;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
