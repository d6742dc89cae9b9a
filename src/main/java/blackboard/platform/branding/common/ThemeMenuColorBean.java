/*
 * Holds one menu color entry as three plain strings (a name, a text color and a background color),
 * set together by the constructor and changeable one by one through setters.
 */
package blackboard.platform.branding.common;

/**
 * A bean holding a menu color's name, text color and background color
 * 
 */
public class ThemeMenuColorBean
{
	private String _name;
	private String _textColor;
	private String _bgColor;

	/**
	 * Stores the arguments as given, with no check of format or null.
	 */
	public ThemeMenuColorBean(String name, String txCol, String bgCol)
	{
		_name = name;
		_textColor = txCol;
		_bgColor = bgCol;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		this._name = name;
	}

	public String getTextColor()
	{
		return _textColor;
	}

	public void setTextColor(String textColor)
	{
		this._textColor = textColor;
	}

	public String getBgColor()
	{
		return _bgColor;
	}

	public void setBgColor(String bgColor)
	{
		this._bgColor = bgColor;
	}
}
