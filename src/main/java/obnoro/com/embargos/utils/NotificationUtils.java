/*
 * Declares a public class in this package that has no members.
 */
package obnoro.com.embargos.utils;

public class NotificationUtils {
}
