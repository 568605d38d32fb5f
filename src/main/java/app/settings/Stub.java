/*
 * Empty public class in the settings package with no members.
 */
package app.settings;

public class Stub {
}
