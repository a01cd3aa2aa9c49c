/*
 * Non-instantiable class: its only constructor is private, and it has no other members.
 */
package app.monitor;

public final class Helpers {

    private Helpers() {

    }
}
