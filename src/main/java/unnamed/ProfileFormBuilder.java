/*
 * Turns a ServiceBundle into a two-column grid of label and summary rows. collectItems flattens
 * the bundle into a Vector, root first and then inputs, outputs and children in array order.
 * buildForm reads items, which must be assigned before it is called.
 */
package unnamed;

import java.util.Vector;

public final class ProfileFormBuilder {
  public Vector items;
  public TitledWindow owner;
  public GridView form = null;

  public ProfileFormBuilder(TitledWindow owner) {
    this.owner = owner;
  }

  public static Vector collectItems(ServiceBundle bundle) {
    Vector out = new Vector();
    out.addElement(bundle.root);
    ServiceEntry[] inputs = bundle.inputs;
    for (int i = 0; i < inputs.length; i++) {
      if (!isEmpty(inputs[i])) {
        out.addElement(inputs[i]);
      }
    }
    ServiceEntry[] outputs = bundle.outputs;
    for (int i = 0; i < outputs.length; i++) {
      if (!isEmpty(outputs[i])) {
        out.addElement(outputs[i]);
      }
    }
    ServiceEntry[] children = bundle.children;
    for (int i = 0; i < children.length; i++) {
      if (!isEmpty(children[i])) {
        out.addElement(children[i]);
      }
    }
    return out;
  }

  /**
   * Only a non-null label of length zero counts as empty, so entries with a null label are kept.
   */
  private static boolean isEmpty(ServiceEntry entry) {
    if (entry.label != null && entry.label.length() == 0) {
      return true;
    }
    return false;
  }

  /**
   * Item i becomes row i, with its label in column 0 and its summary in column 1; the grid
   * returned is built in a local and made non-focusable.
   */
  public GridView buildForm() {
    final GridView form = new GridView(new int[] {
      -201,
      -201
    }, createRowHeights(), true);

    form.initGrid();
    form.setEventListener(owner);

    for (int i = 0; i < items.size(); i++) {
      ServiceEntry entry = (ServiceEntry) items.elementAt(i);
      Label label = new Label(entry.label);
      label.setFont(Resources.getFont(1));
      form.setCell(label, 0, i);
      Label summary = new Label(entry.summary);
      summary.setFont(Resources.getFont(1));
      summary.setAlign(3);
      form.setCell(summary, 1, i);
      form.getCell(0, i).setPadding(3, 2, 3, 2);
      form.getCell(1, i).setPadding(3, 2, 3, 2);
    }
    CellStyler.styleTable(form);
    form.updateLayout();
    // Layout runs again after setWrap(true) so the rows are measured with wrapping on.
    form.setWrap(true);
    form.updateLayout();
    form.setFocusable(false);
    return form;
  }

  /**
   * One height per item, all -201, matching the number of rows buildForm fills.
   */
  private int[] createRowHeights() {
    int[] heights = new int[items.size()];
    for (int i = 0; i < heights.length; i++) {
      heights[i] = -201;
    }
    return heights;
  }
}
