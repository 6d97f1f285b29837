package app.collections;

/**
 * Something that advances one step when updated.
 */
public interface Updatable {
    void update();
}
