/*
 * Builds a form from an array of ServiceGroup headers, lets the user edit the values, and on
 * confirmation sends them through one of three TableClient calls chosen by flowMode. initParams
 * turns each header into a control through ParamFormBuilder and records each control's DataModel
 * in paramsByKey. Headers that get no control are kept as DataModels in extraParams. Each control
 * change in onItemEvent writes the new value back into params through updateParam and then calls
 * initParams again, so params is what the form is redrawn from. On confirmation, buildGameInfo or
 * collectParams read paramsByKey to build the request.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Form with game parameters that is shown on game creation
* flowMode values are:
* 1 - Create game
* 2 - Update profile
* 3 - Quick game
*/
public final class CreateGameScreen extends TitledWindow
{
    /**
     * Decides which request confirmation sends; any value other than 1, 2 or 3 sends nothing.
     */
    private int flowMode;
    /**
     * Only the value 2 lets confirmation send a request, since the outer switch in onItemEvent has
     * no other case.
     */
    private int selectedIndex;
    /**
     * Starts as TableManager.selectedGameType and is overwritten from the gametype control after
     * each build and on each gametype change. On confirmation it is written back to TableManager
     * and sent as its own entry.
     */
    private String gameType;
    /**
     * Localization key used both as the window title and as the label of the form item; initParams
     * reads it, so the constructor sets it first.
     */
    private String windowKey;

    /**
     * Maps each control Component to its DataModel. ParamFormBuilder.createParamControl fills it,
     * and each initParams call with parameters replaces it with a new table, so controls from an
     * earlier build drop out.
     */
    private Hashtable paramsByKey;
    /**
     * DataModels for headers that have no control; their value is the header's ServiceData default
     * itself.
     */
    private Vector extraParams;

    private ColumnContainer paramPanel;
    /**
     * Id of the parameter changed last, used after a rebuild to give focus back to the same
     * control.
     */
    private String lastChangedName;
    /**
     * The groups the form is built from; updateParam writes new defaults into these objects in
     * place, and each rebuild reads them again.
     */
    private ServiceGroup[] params;

    /**
     * Only flowMode 2 builds the first form in profile-update mode.
     */
    public CreateGameScreen(ServiceGroup[] params, int selectedIndex, int flowMode)
    {
        windowKey = flowMode == 2 
                ? "_updtprof" 
                : (flowMode == 3 ? "_fstgm" : "_gamecreation");
        title = windowKey;
        gameType = TableManager.selectedGameType;
        this.flowMode = flowMode;
        initParams(params, selectedIndex, flowMode == 2);
    }

    /**
     * Ignores the passed sheet and applies fixed background and border colours.
     */
    public final void applyTheme(ImageSheet transformer)
    {
        setBackgroundColor(4491451);
        setBorderColor(1063256);
    }

    /**
     * Each call with parameters replaces paramsByKey, extraParams and paramPanel with new objects
     * and adds the panel to the window again. For each group the header becomes a control,
     * followed by the controls of one related entry list when the group has entries.
     */
    public final void initParams(ServiceGroup[] groups, int selectedIndex, boolean updateProfile)
    {
        params = groups;
        // With no groups only a text label is added, and the method returns before selectedIndex,
        // paramsByKey or extraParams are touched.
        if((params == null) || (params.length == 0))
        {
            // Don't know what to show
            Label textLabel;
            (textLabel = new Label("NO PARAMETERS!!!")).setAlign(3);
            MenuFactory.getToolbar(-14);
            addLabeledItem(textLabel, windowKey, 101, -14, true);
            return;
        }

        this.selectedIndex = selectedIndex;
        // Holds the last related control added; a non-null value after the loop tells the code
        // further down that a re-layout is needed.
        Component relatedControl = null;
        paramsByKey = new Hashtable();
        extraParams = new Vector();
        paramPanel = MenuFactory.createVerticalList();
        paramPanel.setFillWidth(true);
        for(int i = 0; i < groups.length; i++)
        {
            ServiceDefinition param;
            // The gametype header takes the screen's current gameType as its default, so its
            // control shows the type already chosen.
            if((param = groups[i].header).name.equals("gametype"))
            {
                AppContext.getLogger().info("set Game Type to " + gameType);
                param.defaultValue = new ServiceData(gameType);
            }

            // for each parameter
            Component control;
            // A null result means ParamFormBuilder builds no control for this header, and the
            // header goes to extraParams in the else branch.
            if((control = ParamFormBuilder.createParamControl(groups[i].header, paramsByKey, Keys.PARAMS, "1.0.0", updateProfile, null)) != null)
            {
                // add the parameter
                control.setAlign(2);
                control = new Cell(control);
                paramPanel.add(control);

                // A group with entries holds one list of related parameters per choice of the
                // header, and only one list is shown.
                if(groups[i].entries.length > 0)
                {
                    // add values related to parameter
                    int index = ParamFormBuilder.selectedIndex;
                    AppContext.getLogger().info("addind related parameters for selected index " + index);
                    // ParamFormBuilder.selectedIndex is read straight after the header's control
                    // is made and picks the list. Example: index 1 adds the controls of
                    // entries[1].items under the header.
                    ServiceGroupList related = groups[i].entries[index];
                    for(int j = 0; j < related.items.length; j++)
                    {
                        // The header name is passed as the parent; updateParam later finds a
                        // related parameter's group by comparing DataModel.parentName with header
                        // names.
                        relatedControl = ParamFormBuilder.createParamControl(related.items[j], paramsByKey, Keys.PARAMS, "1.0.0", updateProfile, groups[i].header.name);
                        relatedControl.setAlign(2);
                        relatedControl = new Cell(relatedControl);
                        paramPanel.add(relatedControl);
                    }
                }
            }
            else
            {
                // special local parameter
                param = groups[i].header;
                DataModel data;
                (data = new DataModel()).id = param.name;
                data.type = param.type;
                if(param.list != 0) data.level = param.list;
                data.userSetting = param.userSetting != null ? param.userSetting.booleanValue() : false;
                if(param.minValue != null) ParamFormBuilder.toDisplayString(param.minValue, param.type);
                if(param.maxValue != null) ParamFormBuilder.toDisplayString(param.maxValue, param.type);
                data.value = param.defaultValue;
                extraParams.addElement(data);
            }
        }

        // Extract and set gameType
        Enumeration enumeration = paramsByKey.elements();
        // The gametype control's model replaces gameType, so gameType matches the value the new
        // form shows.
        while(enumeration.hasMoreElements())
        {
            DataModel data;
            if((data = (DataModel)enumeration.nextElement()) != null)
            {
                if(data.id.equals("gametype")) gameType = data.value.toString();
            }
        }

        // The whole panel goes in as one labeled item, with windowKey as its label.
        MenuFactory.getToolbar(-11);
        addLabeledItem(paramPanel, windowKey, 101, -11, true);

        // set component focus
        Component focusComponent;
        // After a rebuild, focus goes back to the control of the last changed parameter. If no
        // control matches lastChangedName, focus goes to the panel.
        if((focusComponent = getParamComponent(lastChangedName)) == null) focusComponent = paramPanel;

        // re-layout after related parameter controls were added
        if(relatedControl != null)
        {
            layout();
            relatedControl.layoutContent();
        }
        
        Input.requestFocus(focusComponent);
    }

    /**
     * Looks up a control by parameter id among the controls in paramsByKey; callers check the
     * result for null.
     */
    private Component getParamComponent(String id)
    {
        return ParamFormBuilder.findComponentByName(id, paramsByKey);
    }

    /**
     * Used by the player-count checks in onItemEvent to force the other combo box to the value
     * just chosen.
     */
    private void storeParamValue(Object value, ComboBox component)
    {
        // update the stored parameter and the combo box selection
        DataModel model;
        model = (DataModel)paramsByKey.get(component);
        updateParam(model);
        ParamFormBuilder.setComboBoxValue(value, component, model);
    }

    private Object readParamValue(ComboBox component)
    {
        // value selected in the combo box, looked up in its data model
        return ParamFormBuilder.findMatchingValue(component, (DataModel)paramsByKey.get(component));
    }

    /**
     * After the superclass runs, action 7 checks the passwords, saves the values and sends a
     * request. Action 8 calls setState(0). Action 9 records a control's change and rebuilds the
     * form.
     */
    public final void onItemEvent(int action, Component activeComponent, Component clickedComponent)
    {
        super.onItemEvent(action, activeComponent, clickedComponent);
        DataModel model;
        switch(action)
        {
            case 7:
                // Every field whose id starts with password must be non-empty; otherwise an error
                // pane is shown and nothing is saved or sent.
                if(passwordsValid())
                {
                    // save selected parameters
                    // Values are stored in preferences before any request is made, so they are
                    // kept even if sending fails.
                    ParamFormBuilder.saveAllComponents(paramsByKey, Keys.PARAMS, "1.0.0");

                    // store actual game type
                    TableManager.selectedGameType = gameType;
                    // With any selectedIndex other than 2, the values are saved and the game type
                    // is stored, but no request is sent.
                    switch(selectedIndex)
                    {
                        case 2:
                            switch(flowMode)
                            {
                                case 1:
                                    ServiceBundle settings;
                                    // buildGameInfo sorts the parameters into three levels plus a
                                    // separate gametype entry.
                                    settings = buildGameInfo();
                                    // 14 is the game id that TableClient.sendCreateGame takes as
                                    // its first argument.
                                    TableClient.sendCreateGame(new Integer(14), settings);
                                    break;

                                case 2:
                                    settings = buildGameInfo();
                                    GameTable currentTable;
                                    currentTable = TableManager.getCurrentTable();
                                    // Assumes the current table is a GameTable while the
                                    // profile-update flow is active.
                                    TableClient.sendUpdateGame(currentTable.tableInfo.tableId, settings);
                                    break;

                                case 3:
                                    // The listener reacts to the quick game window's events.
                                    // collectParams sends a flat array rather than the levelled
                                    // bundle used by the other two flows.
                                    GameCreateListener gameListener = new GameCreateListener(this);
                                    TableClient.startQuickGame(new Integer(14), collectParams(), gameListener);
                                    break;
                            }
                            break;
                    }
                }
                else WindowManager.createOptionPane("_err", "_errpassword", null, null, null, -1, -1, -14, 0);
                break;

            case 8:
                setState(0);
                break;

            case 9:
                // Only controls built by this form are keys in paramsByKey, so clicks on other
                // components are ignored.
                if((model = (DataModel)paramsByKey.get(clickedComponent)) != null)
                {
                    // Set before the rebuild so initParams can give focus back to this control.
                    lastChangedName = model.id;
                    if(clickedComponent instanceof CheckBoxWidget)
                    {
                        model.value = new Boolean(((CheckBoxWidget)clickedComponent).isChecked());
                    }
                    else if(clickedComponent instanceof ComboBox)
                    {
                        model.value = readParamValue((ComboBox)clickedComponent);
                        // A new game type is kept in gameType, so the rebuild below uses it as the
                        // gametype default.
                        if(model.id.equals("gametype")) gameType = model.value.toString();
                        else if(model.id.equals("minplayers"))
                        {
                            // Keeps min players from exceeding max players. Example: min is set to
                            // 6 while max shows 4, so the max combo box is set to 6 as well.
                            int min = Integer.parseInt(model.value.toString());
                            Component c;
                            if(((c = getParamComponent("maxplayers")) != null) 
                                    && (c instanceof ComboBox) 
                                    && (min > ((Integer)readParamValue((ComboBox)c)).intValue()))
                            {
                                // update maximum value
                                storeParamValue(model.value, (ComboBox)c);
                            }
                        }
                        else if(model.id.equals("maxplayers"))
                        {
                            // The mirror check: max is set to 3 while min shows 5, so the min
                            // combo box is set to 3.
                            int max = Integer.parseInt(model.value.toString());
                            Component c;
                            if(((c = getParamComponent("minplayers")) != null) && (c instanceof ComboBox) && (((Integer)readParamValue((ComboBox)c)).intValue() > max))
                            {
                                // update minimum value
                                storeParamValue(model.value, (ComboBox)c);
                            }
                        }
                    }
                    else if(clickedComponent instanceof EditField)
                    {
                        // Edit fields write their value into params but return before the rebuild,
                        // so the form is not recreated while the user types.
                        model.value = ((EditField)clickedComponent).input.getValue();
                        System.out.println("Edit changed: " + ((EditField)clickedComponent).input.getValue());
                        updateParam(model);
                        return;
                    }
                    // update service parameters
                    // The change is written into params before the rebuild, because initParams
                    // builds the form from params. Without this step the rebuilt form would show
                    // the old value.
                    updateParam(model);

                    // re-create parameter form
                    // Rebuilds with updateProfile set to true whatever the flow is, so every flow
                    // uses the profile-update mode once a control has changed.
                    initParams(params, selectedIndex, true);
                }
                break;
        }
    }

    /**
     * Makes the quick-game list from every DataModel in paramsByKey, converted with toParamValue.
     * extraParams and the separate gametype entry are not included, and the order follows
     * Hashtable enumeration, which is unspecified.
     */
    private ServiceEntry[] collectParams()
    {
        Enumeration enumeration = paramsByKey.elements();
        int cursor = 0;
        ServiceEntry[] result = new ServiceEntry[paramsByKey.size()];
        while(enumeration.hasMoreElements())
        {
            DataModel data;
            if((data = (DataModel)enumeration.nextElement()) != null)
            {
                ServiceData value = ParamFormBuilder.toParamValue(data);
                ServiceEntry param = new ServiceEntry(data.id, value, data.type, null, null);
                result[cursor++] = param;
                AppContext.getLogger().info("QuickGame: add param: " + param.name);
            }
        }
        return result;
    }

    /**
     * A top-level parameter whose id matches is replaced directly. Otherwise data.parentName names the
     * parent, and the value is written into the sub-list that matches the parent's current value.
     */
    private void updateParam(DataModel data)
    {
        // A top-level match stops the loop at once, while the related-parameter branch has no
        // break, so the scan continues over the remaining groups.
        for(int i = 0; i < params.length; i++)
        {
            // The new value goes into header.defaultValue, which initParams and createParamControl
            // read on the next build.
            if(params[i].header.name.equals(data.id))
            {
                // replace parameter with new value
                params[i].header.defaultValue = ParamFormBuilder.toParamValue(data);
                break;
            }
            else if((data.parentName != null) && data.parentName.equals(params[i].header.name))
            {
                // Update related parameters

                // get related parameter index
                Object value;
                // Finds the parent's current choice by comparing its default with each allowed
                // item. Example: a default of 3 with items {2, 3, 4} gives index 1, so entries[1]
                // is the list searched.
                value = ParamFormBuilder.getValueObject(params[i].header.defaultValue, params[i].header.type);
                int index = -1;
                for(int k = 0; k < params[i].header.items.length; k++)
                {
                    if(value.equals(ParamFormBuilder.getValueObject(params[i].header.items[k], params[i].header.type)))
                    {
                        index = k;
                        break;
                    }
                }

                // update related parameter
                AppContext.getLogger().info("Updating related parameters index " + index);
                ServiceGroupList list = params[i].entries[index];
                boolean found = false;
                ServiceDefinition[] items = list.items;

                // Replace the related parameter value
                for(int j = 0; (j < items.length) && !found; j++) {
                    // Only the first item with this id is changed; if no item matches, nothing is
                    // added to the list.
                    if(items[j].name.equals(data.id)) {
                        // parameter exists (it's changed)
                        items[j].defaultValue = ParamFormBuilder.toParamValue(data);
                        AppContext.getLogger().info("Related params " + data.id + " set value = " + data.value);
                        found = true;
                    }
                }
            }
        }
    }

    /**
     * Nothing happens on selection; the controls report through onItemEvent instead.
     */
    protected final void onSelect(int index)
    {
    }

    /**
     * Commits each edit field's pending input first, so getValue sees the latest text. It then
     * fails on the first model whose id starts with password and whose field is empty.
     */
    private boolean passwordsValid()
    {
        EditField ef;
        DataModel model;
        Object component;
        Enumeration enumeration = paramsByKey.keys();
        while(enumeration.hasMoreElements())
        {
            if((component = enumeration.nextElement()) instanceof EditField)
            {
                (ef = (EditField)component).input.commit();
            }
            if((model = (DataModel)paramsByKey.get(component)).id.startsWith("password")
                    && ((ef = (EditField)component).input.getValue().length() <= 0))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts each parameter into a vector by its DataModel level 1, 2 or 3; models with any other
     * level are not sent. ServiceBundle receives the gametype entry, then the level 2, level 1 and
     * level 3 arrays, in that order.
     */
    private ServiceBundle buildGameInfo()
    {
        ServiceData value;
        DataModel model;
        ServiceEntry param;

        Vector vSecondary = new Vector();
        Vector vPrimary = new Vector();
        Vector vTertiary = new Vector();

        // add all parameters from parameters collection (for main panel)
        Enumeration enumeration = paramsByKey.elements();
        while(enumeration.hasMoreElements())
        {
            if((model = (DataModel)enumeration.nextElement()) != null)
            {
                value = ParamFormBuilder.toParamValue(model);
                // A type 2 value of Integer.MIN_VALUE is left out of the bundle, so value.intValue
                // must be set for type 2 models.
                if(!((model.type == 2) && (value.intValue.intValue() == Integer.MIN_VALUE)))
                {
                    param = new ServiceEntry(model.id, value, model.type, null, null);
                    switch(model.level)
                    {
                        case 1:
                            vPrimary.addElement(param);
                            break;

                        case 2:
                            vSecondary.addElement(param);
                            break;

                        case 3:
                            vTertiary.addElement(param);
                            break;
                    }
                }
            }
        }

        // add all parameters from extra parameters collection
        enumeration = extraParams.elements();
        while(enumeration.hasMoreElements())
        {
            if((model = (DataModel)enumeration.nextElement()) != null)
            {
                // Extra parameters already hold a ServiceData from initParams, so they are not
                // converted again.
                param = new ServiceEntry(model.id, (ServiceData)model.value, model.type, null, null);
                switch(model.level)
                {
                  case 1:
                    vPrimary.addElement(param);
                    break;

                  case 2:
                    vSecondary.addElement(param);
                    break;

                  case 3:
                    vTertiary.addElement(param);
                    break;
                }
            }
        }
                    
        // add special game type parameter
        value = new ServiceData(gameType);
        // gameType is sent as its own type 3 entry outside the level arrays, so it carries the
        // last type chosen on this screen.
        param = new ServiceEntry("gametype", value, 3, null, null);
        return new ServiceBundle(param, toParamArray(vSecondary), toParamArray(vPrimary), toParamArray(vTertiary));
    }

    /**
     * Copies the vector into an array of the same size and order; an empty vector gives an empty
     * array.
     */
    private static ServiceEntry[] toParamArray(Vector vector) {
        ServiceEntry[] result = new ServiceEntry[vector.size()];

        for(int i = 0; i < result.length; i++) {
            result[i] = (ServiceEntry)vector.elementAt(i);
        }

        return result;
    }

}
