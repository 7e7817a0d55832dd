/*
 * Stand-in for BottomBar (com.roughike.bottombar), written from this app's callers, not from the
 * library's code.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of tabs built from the tab XML the layout names with app:bb_tabXmlResource
 * (&lt;tabs&gt;&lt;tab id="@+id/tab_home" title="Home" icon="@drawable/..."/&gt;...&lt;/tabs&gt;).
 * Each tab is a clickable TextView whose view id is the tab's id, showing its title under its
 * icon. The first tab starts selected; setting the listener tells it that tab at once, and later
 * changes of tab (a click or selectTabAtPosition) tell it the new tab's id. The selected tab is
 * drawn in the active colour, the others in the inactive one and faded.
 *
 * Layout attributes (stubs/res/values/attrs_bottombar.xml): bb_tabXmlResource,
 * bb_inActiveTabColor.
 */
public class BottomBar extends LinearLayout {

    /**
     * Only these two are read, so other layout attributes BottomBar takes, such as
     * bb_activeTabColor or bb_inActiveTabAlpha, have no effect in this stub.
     */
    private static final String[] ATTRIBUTES = {
            "bb_tabXmlResource",
            "bb_inActiveTabColor"
    };

    private static final int DEFAULT_INACTIVE_COLOR = Color.parseColor("#747474");
    private static final float INACTIVE_ALPHA = 0.6f;

    private final List<TextView> tabs = new ArrayList<>();
    private int activeTabColor;
    private int inActiveTabColor = DEFAULT_INACTIVE_COLOR;
    private int currentTabPosition = -1;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        activeTabColor = themeColor(context, "colorPrimary", Color.WHITE);
        int tabXmlResource = readAttributes(context, attrs, defStyleAttr);
        if (tabXmlResource != 0) {
            buildTabs(tabXmlResource);
        }
    }

    /**
     * Tells the listener of every later change of tab, and at once of the selected tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentTabPosition >= 0) {
            listener.onTabSelected(getCurrentTabId());
        }
    }

    /**
     * Selects the tab at the position (0 is the first); the listener hears of it when it was not
     * already selected.
     */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ": there are " + tabs.size() + " tabs.");
        }
        select(position);
    }

    /**
     * The position of the selected tab, or -1 when there are no tabs.
     */
    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /**
     * The id of the selected tab, or View.NO_ID when there are no tabs.
     */
    private int getCurrentTabId() {
        return currentTabPosition < 0 ? View.NO_ID : tabs.get(currentTabPosition).getId();
    }

    /**
     * The colour of the selected tab's title and icon.
     */
    public void setActiveTabColor(@ColorInt int color) {
        activeTabColor = color;
        refreshTabs();
    }

    private void select(int position) {
        // Tapping the selected tab again does nothing here; BottomBar instead tells an
        // OnTabReselectListener, which this stub does not offer.
        if (position == currentTabPosition) {
            return;
        }
        currentTabPosition = position;
        refreshTabs();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getCurrentTabId());
        }
    }

    private void refreshTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean active = i == currentTabPosition;
            int color = active ? activeTabColor : inActiveTabColor;
            tab.setSelected(active);
            tab.setTextColor(color);
            tab.setAlpha(active ? 1f : INACTIVE_ALPHA);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Reads the bb_ attributes (looked up by name in the app's resources) and gives the tab XML
     * resource, or 0.
     */
    private int readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int[] ids = new int[ATTRIBUTES.length];
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            ids[i] = resources.getIdentifier(ATTRIBUTES[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray values = context.obtainStyledAttributes(attrs, sorted, defStyleAttr, 0);
        try {
            int tabXmlResource = 0;
            if (ids[0] != 0) {
                tabXmlResource = values.getResourceId(index(sorted, ids[0]), 0);
            }
            if (ids[1] != 0) {
                inActiveTabColor = values.getColor(index(sorted, ids[1]), inActiveTabColor);
            }
            return tabXmlResource;
        } finally {
            values.recycle();
        }
    }

    private static int index(int[] sorted, int id) {
        return Arrays.binarySearch(sorted, id);
    }

    private static int themeColor(Context context, String attributeName, int fallback) {
        int id = context.getResources().getIdentifier(attributeName, "attr",
                context.getPackageName());
        TypedValue value = new TypedValue();
        if (id != 0 && context.getTheme().resolveAttribute(id, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }

    private void buildTabs(int tabXmlResource) {
        Resources resources = getContext().getResources();
        XmlResourceParser parser = resources.getXml(tabXmlResource);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Can't read the tab XML "
                    + resources.getResourceName(tabXmlResource), e);
        } finally {
            parser.close();
        }
        if (!tabs.isEmpty()) {
            currentTabPosition = 0;
        }
        refreshTabs();
    }

    private void addTab(XmlResourceParser parser) {
        int id = View.NO_ID;
        CharSequence title = null;
        int icon = 0;
        // Only id, title and icon are read; per-tab attributes BottomBar also takes, such as
        // activeColor, inActiveColor or barColorWhenSelected, are passed over.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("id".equals(name)) {
                id = parser.getAttributeResourceValue(i, View.NO_ID);
            } else if ("title".equals(name)) {
                int titleResource = parser.getAttributeResourceValue(i, 0);
                title = titleResource != 0 ? getContext().getText(titleResource)
                        : parser.getAttributeValue(i);
            } else if ("icon".equals(name)) {
                icon = parser.getAttributeResourceValue(i, 0);
            }
        }
        TextView tab = new TextView(getContext());
        tab.setId(id != View.NO_ID ? id : View.generateViewId());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setMaxLines(1);
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        if (icon != 0) {
            Drawable drawable = AppCompatResources.getDrawable(getContext(), icon);
            if (drawable != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(null, drawable.mutate(), null, null);
            }
        }
        tab.setClickable(true);
        tab.setFocusable(true);
        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
