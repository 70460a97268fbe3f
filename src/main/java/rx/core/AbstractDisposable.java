package rx.core;

import app.disposable.Disposable;

/**
 * Adds no members; subclasses supply every Disposable method themselves.
 */
public abstract class AbstractDisposable implements Disposable {

}
