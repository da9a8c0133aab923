package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tables filter form (window 102): one control per filter parameter that the server sends for the
 * lobby. OK stores the chosen values as a ServiceList under the filter key of the current game
 * type (with the filter version) and reloads the lobby list; Cancel closes.
 */
final class TablesFilterScreen extends TitledWindow
{
    private ServiceGroup[] categories;
    /** Control -> DataModel of the shown parameters. */
    private Hashtable paramsByKey;

    TablesFilterScreen(int width, int height, String title, ServiceGroup[] categories)
    {
        super(width, height, title);
        setCategories(categories, false);
    }

    /**
     * Builds the form; useDefaults shows the server defaults instead of the stored values.
     */
    final void setCategories(ServiceGroup[] categories, boolean useDefaults)
    {
        this.categories = categories;
        paramsByKey = new Hashtable();
        ColumnContainer panel = MenuFactory.createVerticalList();
        panel.setFillWidth(true);
        for (int i = 0; categories != null && i < categories.length; i++)
        {
            ServiceDefinition header = categories[i].header;
            // When the header control is null, the whole category is skipped, its related items
            // too.
            Component control = ParamFormBuilder.createParamControl(header, paramsByKey, Keys.FILTERS, "1.0.0", useDefaults, null);
            if (control == null) continue;
            control.setAlign(2);
            panel.add(new Cell(control));
            if (categories[i].entries.length > 0)
            {
                // ParamFormBuilder.selectedIndex is read right after the header control is created
                // and picks one entry list of this category.
                ServiceGroupList related = categories[i].entries[ParamFormBuilder.selectedIndex];
                for (int j = 0; j < related.items.length; j++)
                {
                    Component item = ParamFormBuilder.createParamControl(related.items[j], paramsByKey, Keys.FILTERS, "1.0.0", useDefaults, header.name);
                    if (item == null) continue;
                    item.setAlign(2);
                    panel.add(new Cell(item));
                }
            }
        }
        MenuFactory.getToolbar(-11);
        addLabeledItem(panel, title, 102, -11, true);
        Input.requestFocus(panel);
    }

    /** The filter entries of the controls, encoded as a ServiceList (field 1 per entry). */
    private byte[] encodeFilters()
    {
        ProtoWriter list = ProtoWriter.create();
        // Hashtable order is unspecified, so the order of entries in the stored list can vary.
        Enumeration e = paramsByKey.elements();
        while (e.hasMoreElements())
        {
            DataModel data = (DataModel) e.nextElement();
            ServiceEntry entry = new ServiceEntry(data.id, ParamFormBuilder.toParamValue(data), data.type, null, null);
            list.writeBytes(1, entry.toBytes());
        }
        return list.toByteArray();
    }

    protected final void onSelect(int index)
    {
        Input.requestFocus(getRootItem());
    }

    public final void onItemEvent(int action, Component source, Component item)
    {
        super.onItemEvent(action, source, item);
        DataModel model;
        switch (action)
        {
            case 7:
                ParamFormBuilder.saveAllComponents(paramsByKey, Keys.FILTERS, "1.0.0");
                // The values are stored under the current game type's filter key. The version is
                // stored alongside them.
                Preferences.putBytes(Keys.FILTERS, "1.0.0", TableManager.getFilterKey(), encodeFilters(), true);
                Preferences.putInt(Keys.FILTERS, "1.0.0", "tlfversion", TableManager.tableFilterVersion, true);
                // the lobby asks for its tables again when it is shown next
                TableListScreen lobby = (TableListScreen) WindowManager.getWindowById(8);
                if (lobby != null) lobby.destroyTableList();
                setState(1);
                break;

            case 8:
                setState(0);
                break;

            case 9:
                // Events from controls with no model are ignored.
                if ((model = (DataModel) paramsByKey.get(item)) == null) break;
                if (item instanceof CheckBoxWidget)
                {
                    model.value = new Boolean(((CheckBoxWidget) item).isChecked());
                }
                else if (item instanceof ComboBox)
                {
                    model.value = ParamFormBuilder.findMatchingValue((ComboBox) item, model);
                    // a new choice may bring other related parameters: store it and rebuild
                    for (int i = 0; i < categories.length; i++)
                    {
                        if (categories[i].header.name.equals(model.id))
                        {
                            // The rebuild below uses server defaults. Making the choice the
                            // header's default keeps it, while other unsaved edits on the form
                            // revert.
                            categories[i].header.defaultValue = ParamFormBuilder.toParamValue(model);
                            setCategories(categories, true);
                            // setCategories has replaced paramsByKey, so the search stops at the
                            // first match.
                            break;
                        }
                    }
                }
                else if (item instanceof EditField)
                {
                    model.value = ((EditField) item).input.getValue();
                }
                break;
        }
    }
}
