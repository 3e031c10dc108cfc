/*
 * Status carrying a single text value, with no behaviour of its own.
 */
package app.storage;

public final class Label implements Status {

    public final String value;

    public Label(String value) {
        this.value = value;
    }
}
