package welroren.win32;

public class Groupbox extends Button
{
	/// Contains the default style flags applied by this control unless you override it.
	 public static final int GROUPBOX_STANDARD_STYLE = 1342177287;

	public Groupbox(Window parent,String text,int id)
	{
		super(parent,text,id);
		// Assigned after the super constructor, so it replaces any style set there.
		windowStyle = GROUPBOX_STANDARD_STYLE;
	}
}
