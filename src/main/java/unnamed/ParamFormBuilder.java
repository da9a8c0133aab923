/*
 * Turns parameter definitions into form controls and keeps a map from each input control to a
 * DataModel holding its id, type, choices and current value. createParamControl picks a combo box,
 * edit field or checkbox by type and form, fills it from preferences or the definition's default,
 * and writes the chosen value back into defaultValue. The lookup and setter methods drive those
 * controls through the same map, and saveAllComponents commits edit fields and writes every value
 * to preferences in one call. Type codes 1 to 4 mean long, int, string and boolean throughout.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Builds UI controls (edit, combo, checkbox) for parameter definitions

public final class ParamFormBuilder {

	/**
	 * Index chosen by the most recent combo box built in createParamControl; shared by all callers
	 * and overwritten on each build.
	 */
	public static int selectedIndex;


	/**
	* Creates a parameter control according to the given parameter definition.
	* Registers the input control and its data in controlsMap.
	*/
	public static Component createParamControl(ServiceDefinition paramDef, Hashtable controlsMap,
			String gameCode, String fallbackCode, boolean useDefaults, String extraId) {
		
		// Stays null for hidden parameters and unknown types, which is what callers receive in
		// those cases.
		Component resultControl = null;
		DataModel controlData = new DataModel();

		controlData.id = paramDef.name;
		controlData.type = paramDef.type;
		controlData.parentName = extraId;

		// A zero flags value leaves whatever flags a new DataModel starts with.
		if (paramDef.list != 0) {
			controlData.level = paramDef.list;
		}
		
		// Handle hidden parameters - return null (no UI control)
		if (paramDef.hidden == null || !paramDef.hidden.booleanValue())
		{			
			// A missing enabled flag means editable; a missing userSetting means the value comes
			// from the definition's default, not preferences.
			boolean isEditable = (paramDef.enabled != null) ? paramDef.enabled.booleanValue() : true;
			boolean isUserSetting = (paramDef.userSetting != null) ? paramDef.userSetting.booleanValue() : false;
			controlData.userSetting = isUserSetting;
			
			switch (paramDef.type)
			{
			case 1:
			case 2:
			case 3:
				// Types 1 to 3 share one panel holding an optional description label and the
				// input; form 1 gives a combo box, form 2 an edit field.
				Panel panel = new Panel();
				Component inputControl = null;
				
				if (paramDef.form == 1)
				{
					ComboBox comboBox = null;
					Label labelWidget = null;
					String[] displayParts;
					// Display strings come from tags when present, else from each item's value as
					// text, e.g. int items 5 and 10 show as "5" and "10".
					if (paramDef.tags != null && paramDef.tags.length > 0)
					{
						displayParts = paramDef.tags;
					}
					else
					{
					displayParts = new String[paramDef.items.length];
					for (int i = 0; i < paramDef.items.length; i++)
					{
						displayParts[i] = toDisplayString(paramDef.items[i], paramDef.type);
					}
					}
					
					// values keeps the ServiceData items in the same order as the combo entries,
					// so one index picks both.
					for (int i = 0; i < paramDef.items.length; i++)
					{
						controlData.values.addElement(paramDef.items[i]);
					}
					
					// labels mirrors tags index by index so findMatchingValue compares against
					// what the combo shows; it reads one tag per item, so tags must be at least as
					// long as items.
					if (paramDef.tags != null && paramDef.tags.length > 0)
					{
						controlData.labels = new Vector();
						for (int i = 0; i < paramDef.items.length; i++)
						{
							controlData.labels.addElement(paramDef.tags[i]);
						}
					}
					
					comboBox = MenuFactory.createComboBox(displayParts);
					comboBox.setAlign(33);
					comboBox.setWidth(240);
					
					// Selection is matched on the value's text, not the tag: first the stored or
					// default text, then the definition's default, and finally index 0 with an
					// error logged.
					String currentLabel = loadParamValue(paramDef, isUserSetting, gameCode, fallbackCode, useDefaults);
					
					int selectedIdx = -1;
					for (int i = 0; i < paramDef.items.length; i++)
					{
						String valStr = toDisplayString(paramDef.items[i], paramDef.type);
						if (valStr.equals(currentLabel))
						{
							selectedIdx = i;
							break;
						}
					}
					
					if (selectedIdx == -1)
					{
						String defaultLabel = toDisplayString(paramDef.defaultValue, paramDef.type);
						for (int i = 0; i < paramDef.items.length; i++)
						{
							String valStr = toDisplayString(paramDef.items[i], paramDef.type);
							if (valStr.equals(defaultLabel))
							{
								selectedIdx = i;
								break;
							}
						}
					}
					
					if (selectedIdx == -1)
					{
						AppContext.getLogger().error("Couldn't determine infex from default value = " + toDisplayString(paramDef.defaultValue, paramDef.type) + " key = " + paramDef.name + " dataType = " + paramDef.type);
						AppContext.getLogger().debug("valuesSet = ");
						for (int i = 0; i < paramDef.items.length; i++)
						{
							AppContext.getLogger().debug(toDisplayString(paramDef.items[i], paramDef.type) + "\n");
						}
						
						// Falling back to the first item needs at least one item in the list.
						selectedIdx = 0;
					}
					
					comboBox.setSelectedIndex(selectedIdx);
					// Also published in the static selectedIndex for callers that read it after
					// the build.
					selectedIndex = selectedIdx;
					
					// The chosen item's value is stored in its typed form; e.g. with type 2 and
					// item 10 selected, value becomes the Integer 10.
					if (paramDef.type == 2)
					{
						controlData.value = ((ServiceData)controlData.values.elementAt(selectedIdx)).intValue;
					}
					else if (paramDef.type == 1)
					{
						controlData.value = ((ServiceData)controlData.values.elementAt(selectedIdx)).longValue;
					}
					else
					{
						controlData.value = ((ServiceData)controlData.values.elementAt(selectedIdx)).stringValue;
					}
					
					if (paramDef.description != null)
					{
						labelWidget = MenuFactory.createWhiteLabel(paramDef.description);
						labelWidget.setAlign(20);
						panel.add(labelWidget);
					}
					
					panel.add(comboBox);
					inputControl = comboBox;
				}
				else if (paramDef.form == 2)
				{
					Label promptLabel = null;
					EditField editWidget = null;

					if (paramDef.description != null)
					{
					promptLabel = MenuFactory.createWhiteLabel(paramDef.description);
					promptLabel.setAlign(20);
						panel.add(promptLabel);
					}

					// Int text is parsed to spot the marker that toParamValue writes for a blank
					// field, so the loaded text must be a number.
					String initialText = loadParamValue(paramDef, isUserSetting, gameCode, fallbackCode, useDefaults);
					
					// For int fields, treat MIN_VALUE as empty string
					if ((paramDef.type == 2) && (Integer.parseInt(initialText) == Integer.MIN_VALUE))
					{
						initialText = "";
					}
					
					editWidget = new EditField(initialText);
					// The prompt label is attached to the edit field as well as added to the
					// panel.
					editWidget.label = promptLabel;
					
					// The value is read from the widget right after it is built; later typing reaches
					// it through the window's event 9, fired by each change and by the commit.
					controlData.value = editWidget.input.getValue();

					editWidget.setAlign(33);
					editWidget.setWidth(240);

					// Long and int fields get constraint 2; ids starting with "password" also get
					// 65536.
					if ((paramDef.type == 2) || (paramDef.type == 1))
					{
						editWidget.setConstraints(2);
					}
					if (controlData.id.startsWith("password"))
					{
					editWidget.setConstraints( 65536 );
					}
					panel.add(editWidget);
					
					if (paramDef.minValue != null)
					{
						toDisplayString(paramDef.minValue, paramDef.type);
					}
					if (paramDef.maxValue != null)
					{
						toDisplayString(paramDef.maxValue, paramDef.type);
					}
					
					inputControl = editWidget;
				}
				resultControl = panel;
				
				// Writing the initial value back into defaultValue means a later build with
				// useDefaults shows it; e.g. a stored 7 becomes the new default.
				paramDef.defaultValue = toParamValue(controlData);
				// The map key is the input control, not the returned panel, so lookups go by the
				// combo box or edit field.
				controlsMap.put(inputControl, controlData);
				break;
			case 4:
				CheckBoxWidget checkbox = new CheckBoxWidget(paramDef.description);
				checkbox.setAlign(6);
				
				boolean checked;
				// Booleans follow the same rule as loadParamValue: the definition's default unless
				// this is a user setting and defaults are not forced.
				if (!isUserSetting || useDefaults)
				{
					checked = paramDef.defaultValue.boolValue.booleanValue();
				}
				else
				{
					checked = Preferences.getBoolean(gameCode, fallbackCode, paramDef.name, paramDef.defaultValue.boolValue.booleanValue(), true);
				}
				
				checkbox.setChecked(checked);
				controlData.value = new Boolean(checked);
				
				paramDef.defaultValue = toParamValue(controlData);
				controlsMap.put(checkbox, controlData);
				checkbox.setFocusable(true);
				resultControl = checkbox;
				
				checkbox.setClickable(true);
				break;
			default:
				AppContext.getLogger().error("Unknown params data type: " + paramDef.type);
				break;
			}
			
			if (resultControl != null)
			{
				// Enabling applies to the returned panel or checkbox as a whole.
				resultControl.setEnabled(isEditable);
			}
		}
		
		return resultControl;
	}


	// Loads parameter value from storage, or the default value
	private static String loadParamValue(ServiceDefinition paramDef, boolean isUserSetting,
			String gameCode, String fallbackCode, boolean useDefaults) {
		
		// Stays empty for a user setting whose type is not 1 to 3.
		String resultValue = "";
		// Preferences are read only for user settings when useDefaults is false; each lookup gets
		// the definition's default as fallback, so a missing stored value yields the default text.
		if (!isUserSetting || useDefaults)
		{
			resultValue = toDisplayString(paramDef.defaultValue, paramDef.type);
		}
		else
		{
			switch (paramDef.type)
			{
			case 1:
				resultValue = String.valueOf(Preferences.getLong(gameCode, fallbackCode, paramDef.name, paramDef.defaultValue.longValue.longValue()));
				AppContext.getLogger().debug("load long: " + resultValue);
				break;
			case 2:
				resultValue = String.valueOf(Preferences.getInt(gameCode, fallbackCode, paramDef.name, paramDef.defaultValue.intValue.intValue()));
				AppContext.getLogger().debug("load int: " + resultValue);
				break;
			case 3:
				resultValue = Preferences.getString(gameCode, fallbackCode, paramDef.name, paramDef.defaultValue.stringValue);
				AppContext.getLogger().debug("load String: " + resultValue);
				break;
			}
		}
		
		return resultValue;
	}


	/**
	* Converts a ServiceData object to its display string representation.
	*/
	public static String toDisplayString(ServiceData paramValue, int dataType)
	{
		// Unknown types return a text naming the type instead of a value, e.g. "Unhandled
		// dataType: 4" for a boolean.
		Object result = "Unhandled dataType: " + dataType;
		switch (dataType)
		{
			case 1:
				result = paramValue.longValue;
				break;
			case 2:
				result = paramValue.intValue;
				break;
			case 3:
				result = paramValue.stringValue;
				break;
		}
		return result.toString();
	}
	
	
	/**
	* Extracts the underlying value object from a ServiceData.
	*/
	public static Object getValueObject(ServiceData paramValue, int dataType)
	{
		// Same mapping as toDisplayString but returns the boxed value itself, so results compare
		// by equals against Long, Integer or String.
		Object result = "Unhandled dataType: " + dataType;
		switch (dataType)
		{
			case 1:
				result = paramValue.longValue;
				break;
			case 2:
				result = paramValue.intValue;
				break;
			case 3:
				result = paramValue.stringValue;
				break;
		}
		return result;
	}


	/**
	* Finds the value from the control data that matches the current selection.
	*/
	public static Object findMatchingValue(ComboBox comboBox, DataModel controlData)
	{
		Vector displayLabels = null;
		// Uses the tags when the combo was built from them, otherwise rebuilds the value texts, so
		// the comparison uses whatever the combo displays.
		if (controlData.labels != null)
		{
			displayLabels = controlData.labels;
		}
		else
		{
			displayLabels = new Vector();
			for (int i = 0; i < controlData.values.size(); i++)
			{
				displayLabels.addElement(toDisplayString((ServiceData) controlData.values.elementAt(i), controlData.type));
			}
		}
		
		Object resultValue = null;
		
		Label selectedLabel = comboBox.getSelectedItem();
		
		String selectedText = null;
		
		if (selectedLabel != null)
		{
			selectedText = selectedLabel.text;
		}
		
		// The first label equal to the selected text picks the value at the same index; no
		// selection or no match returns null.
		for (int i = 0; i < displayLabels.size(); i++)
		{
			String labelText = displayLabels.elementAt(i).toString();
			if (labelText.equals(selectedText))
			{
				return getValueObject((ServiceData) controlData.values.elementAt(i), controlData.type);
			}
		}
		
		return null;
	}


	/**
	* Finds a control by its parameter name in the controls map.
	*/
	public static Component findComponentByName(String paramName, Hashtable controlsMap)
	{
		// Linear scan returning the first control whose DataModel id matches, or null; Hashtable
		// order is unspecified, so duplicate ids give no fixed winner.
		Enumeration keys = controlsMap.keys();
		while (keys.hasMoreElements())
		{
			Component control = (Component) keys.nextElement();
			DataModel controlData = (DataModel) controlsMap.get(control);
			if ((controlData != null) && controlData.id.equals(paramName))
			{
				return control;
			}
		}
		return null;
	}


	/**
	* Sets the combo box selection based on the matching value.
	*/
	public static void setComboBoxValue(Object targetValue, ComboBox comboBox,
			DataModel controlData) {
		AppContext.getLogger().debug("setComboBoxValue(" + targetValue + ")");
		if (controlData != null)
		{
			// Selects the first item whose boxed value equals targetValue; types must match, so
			// Integer 5 does not select a Long 5 item, and no match leaves the selection
			// unchanged.
			for (int i = 0; i < controlData.values.size(); i++)
			{
				Object itemValue = getValueObject((ServiceData) controlData.values.elementAt(i), controlData.type);
				if (targetValue.equals(itemValue))
				{
					comboBox.setSelectedIndex(i);
					break;
				}
			}
		}
	}


	/**
	* Saves all UI component values to persistent storage.
	*/
	public static void saveAllComponents(Hashtable controlsMap,
			String gameCode, String fallbackCode) {
		AppContext.getLogger().debug("Save ALL components to: " + gameCode);
		
		Hashtable valuesMap = new Hashtable(controlsMap.size());
		Enumeration keys = controlsMap.keys();
		
		DataModel controlData = null;
		while (keys.hasMoreElements())
		{
			Object control = keys.nextElement();
			// Committing an edit field before reading its DataModel lets the pending text arrive
			// through the change event first.
			if (control instanceof EditField)
			{
				EditField editField = (EditField) control;
				editField.input.commit();
			}
			controlData = (DataModel) controlsMap.get(control);
			valuesMap.put(controlData.id, controlData.value);
		}
		
		// Storage choice follows the userSetting of the last entry enumerated; an empty map leaves
		// it true.
		boolean useTempStorage = true;
		if (controlData != null)
		{
			useTempStorage = controlData.userSetting;
		}
		
		// All values are written in one call, keyed by parameter id.
		Preferences.saveAll(gameCode, fallbackCode, valuesMap, useTempStorage);
	}


	/**
	* Builds a ServiceData from the current value of the control data.
	*/
	public static ServiceData toParamValue(DataModel controlData)
	{
		// Only the field matching the type is filled; the others stay unset.
		ServiceData paramValue = new ServiceData();
		switch (controlData.type)
		{
			case 1:
				// Long and int values are parsed from text, so both boxed numbers and an edit
				// field's string work; e.g. "42" becomes Long 42.
				paramValue.longValue = new Long(Long.parseLong(controlData.value.toString()));
				break;
			case 2:
			{
				// An empty text is stored as MIN_VALUE
				String text = controlData.value.toString();
				int number = Integer.MIN_VALUE;
				if (text.length() > 0)
				{
					number = Integer.parseInt(text);
				}
				paramValue.intValue = new Integer(number);
				break;
			}
			case 3:
				paramValue.stringValue = (String) controlData.value;
				break;
			case 4:
				paramValue.boolValue = (Boolean) controlData.value;
				break;
		}
		return paramValue;
	}
}
