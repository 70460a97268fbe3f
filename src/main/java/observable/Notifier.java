/*
 * Marks itself changed, then sends one object to every registered observer.
 */
package observable;

import java.util.Observable;

public class Notifier extends Observable {
	/**
	* 发布状态给每个Observer
	*/
	public void publish(Object notifyStr) {
		setChanged();
		notifyObservers(notifyStr);
	}
}
