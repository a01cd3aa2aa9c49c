/*
 * Declares an empty public class with no fields or methods.
 */
package app.monitor.stub;

public class MonitorPlaceholder {
}
