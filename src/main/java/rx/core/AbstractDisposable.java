/*
 * Abstract base for disposables, adding no members of its own.
 */
package rx.core;

import io.reactivex.disposables.Disposable;

public abstract class AbstractDisposable implements Disposable {

}
