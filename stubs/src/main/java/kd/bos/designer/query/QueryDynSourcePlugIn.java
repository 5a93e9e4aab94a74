/* Stand-in for the host platform's QueryDynSourcePlugIn: the designer plug-in of a query source form, bound to its view. */
package kd.bos.designer.query;

import kd.bos.form.IFormView;

public class QueryDynSourcePlugIn {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
