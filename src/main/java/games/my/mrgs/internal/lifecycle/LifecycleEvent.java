/*
 * Four lifecycle points, start through stop; creation and destruction have no value here.
 */
package games.my.mrgs.internal.lifecycle;

public enum LifecycleEvent {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP
}
