/*
 * Control subclass with no members of its own; all its behaviour is inherited.
 */
package welroren.win32;

public
class RichEdit extends Control {
}
