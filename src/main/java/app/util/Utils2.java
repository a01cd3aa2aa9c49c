/*
 * Non-instantiable class: a private constructor and no other members.
 */
package app.util;

public final class Utils2 {

    private Utils2() {

    }
}
