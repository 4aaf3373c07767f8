/*
 * Action-bar provider that shows a dropdown button and fills a submenu with one entry per action
 * label. The list is held by reference and returned unchanged by getActions. setActions must be
 * called before the submenu is prepared, because onPrepareSubMenu iterates the list directly.
 */
package re.notifica.ui;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Gravity;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import re.notifica.model.NotificareAction;

public class NotificationActionProvider extends ActionProvider {

    private ArrayList<NotificareAction> actions;

    public NotificationActionProvider(Context context) {
        super(context);
    }

    public ArrayList<NotificareAction> getActions() {
        return this.actions;
    }

    @Override
    public View onCreateActionView() {
        // The container wraps its content's width and fills the bar's height, and it takes pressed
        // and focused states from the button so the whole area reacts as one.
        LinearLayout view = new LinearLayout(this.getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAddStatesFromChildren(true);
        view.setFocusable(true);

        Button dropdown_button = new Button(this.getContext());
        dropdown_button.setBackgroundResource(android.R.drawable.btn_dropdown);
        // setWidth and setHeight take raw pixels, so the button is 32 pixels square regardless of
        // screen density.
        dropdown_button.setWidth(32);
        dropdown_button.setHeight(32);
        dropdown_button.setGravity(Gravity.CENTER);

        view.addView(dropdown_button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }

    @Override
    public boolean hasSubMenu() {
        // Returning true makes the framework call onPrepareSubMenu before the submenu opens.
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first stops repeated openings from appending a second copy of every item.
        subMenu.clear();

        int i = 0;
        for (NotificareAction a : this.actions) {
            // Both the id and the order equal the action's list index, so the third action gets id
            // 2, and a selected id maps straight back to actions.get(id).
            subMenu.add(0, i, i, a.getLabel());
            i++;
        }
    }

    public void setActions(ArrayList<NotificareAction> actions) {
        this.actions = actions;
    }

}
