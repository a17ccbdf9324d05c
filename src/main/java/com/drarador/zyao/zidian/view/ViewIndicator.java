/*
 * Draws a horizontal bar of four tabs, each an icon above a label, and turns taps into a selected
 * index. The constructor taking an AttributeSet, which XML inflation uses, builds the tabs through
 * initTabs with tab 0 focused. A tap reads the tab's integer tag, ignores the already selected
 * tab, notifies the registered listener, then calls setIndicator to restyle. The tab array and
 * selected index are static, so every instance shares them and each new one rebuilds them.
 */
package com.drarador.zyao.zidian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarador.zyao.zidian.R;

public class ViewIndicator extends LinearLayout implements View.OnClickListener {
    /**
     * Label colour of unselected tabs: white at alpha 100 of 255, roughly 39 percent opaque.
     */
    private static final int unselectedColor = Color.argb(100,255,255,255);
    private int position = 0;
    /**
     * Index 0–3 of the highlighted tab; static, so setIndicator can read it without an instance.
     */
    private static int selectedIndex;
    /**
     * Tab containers in left-to-right order; each holds its own index as its tag.
     */
    private static View [] tabViews;
    /**
     * While null, onClick ignores every tap.
     */
    private IndicateListener indicateListener;

    /**
     * Builds no tabs and sets no orientation; only the AttributeSet constructor does.
     */
    public ViewIndicator(Context context) {
        super(context);
    }

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reset because the field is static and may hold another bar's value; initTabs creates tab
        // 0 already focused, so 0 matches it.
        selectedIndex = 0;
        setOrientation(HORIZONTAL);
        initTabs();
    }

    /**
     * Builds one tab as a vertical stack of icon over label; the string tags let setIndicator find
     * the children again with findViewWithTag.
     */
    private View createTab(int iconDrawableId,int titleId,int textColor,String iconTag,String textTag){
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 on each of the four tabs shares the bar's spare width equally among them.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // initTabs replaces this background on every tab it creates.
        linearLayout.setBackgroundResource(R.drawable.main_tab_item_bg_normal);
        ImageView imgView = new ImageView(getContext());
        imgView.setTag(iconTag);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
        imgView.setImageResource(iconDrawableId);
        TextView txtView = new TextView(getContext());
        txtView.setTag(textTag);
        txtView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
        txtView.setTextColor(textColor);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        txtView.setText(titleId);
        linearLayout.addView(imgView);
        linearLayout.addView(txtView);
        return linearLayout;
    }

    private void initTabs(){
        // Replaces any array from an earlier instance; the addView order below fixes left-to-right
        // positions, which must match the integer tags and the switch cases.
        tabViews = new View[4];
        //首页Tab
        tabViews[0] = createTab(R.drawable.main_tab_item_home_focus,R.string.tab_item_home,Color.WHITE,"icon_tag_0","text_tag_0");
        tabViews[0].setBackgroundResource(R.drawable.main_tab_item_bg);
        // This Integer tag is what onClick casts back to find the tapped position.
        tabViews[0].setTag(0);
        tabViews[0].setOnClickListener(this);
        addView(tabViews[0]);
        //产品Tab
        tabViews[1] = createTab(R.drawable.main_tab_item_home_normal,R.string.tab_item_product,unselectedColor,"icon_tag_2","text_tag_2");
        tabViews[1].setBackgroundResource(R.drawable.main_tab_item_bg);
        tabViews[1].setTag(1);
        tabViews[1].setOnClickListener(this);
        addView(tabViews[1]);
        //分类Tab
        tabViews[2] = createTab(R.drawable.main_tab_item_category_normal,R.string.tab_item_category,unselectedColor,"icon_tag_1","text_tag_1");
        tabViews[2].setBackgroundResource(R.drawable.main_tab_item_bg);
        tabViews[2].setTag(2);
        tabViews[2].setOnClickListener(this);
        addView(tabViews[2]);
        //用户Tab
        tabViews[3] = createTab(R.drawable.main_tab_item_user_normal,R.string.tab_item_user,unselectedColor,"icon_tag_3","text_tag_3");
        tabViews[3].setBackgroundResource(R.drawable.main_tab_item_bg);
        tabViews[3].setTag(3);
        tabViews[3].setOnClickListener(this);
        addView(tabViews[3]);
    }

    /**
     * Restyles in two steps: first reverts the tab in selectedIndex to its plain icon and dimmed
     * label, then gives the tab at position its focus icon and white label. With selectedIndex 2
     * and position 0, tab 2 gets the category icon and dim text, tab 0 gets the home focus icon
     * and white text, and selectedIndex becomes 0. If position equals selectedIndex, the second
     * step re-applies the focus the first undid.
     */
    public static void setIndicator(int position){
        //onClick事件找圖片改圖示,改字體的顏色
        ImageView iv = null;
        TextView tv = null;
        switch (selectedIndex) {
            case 0:
                iv = tabViews[selectedIndex].findViewWithTag("icon_tag_0");
                iv.setImageResource(R.drawable.main_tab_item_home);
                tv = tabViews[selectedIndex].findViewWithTag("text_tag_0");
                tv.setTextColor(unselectedColor);
                break;
            case 1:
                iv = tabViews[selectedIndex].findViewWithTag("icon_tag_2");
                iv.setImageResource(R.drawable.main_tab_item_product);
                tv = tabViews[selectedIndex].findViewWithTag("text_tag_2");
                tv.setTextColor(unselectedColor);
                break;
            case 2:
                iv = tabViews[selectedIndex].findViewWithTag("icon_tag_1");
                iv.setImageResource(R.drawable.main_tab_item_category);
                tv = tabViews[selectedIndex].findViewWithTag("text_tag_1");
                tv.setTextColor(unselectedColor);
                break;
            case 3:
                iv = tabViews[selectedIndex].findViewWithTag("icon_tag_3");
                iv.setImageResource(R.drawable.main_tab_item_user);
                tv = tabViews[selectedIndex].findViewWithTag("text_tag_3");
                tv.setTextColor(unselectedColor);
                break;
        }

        switch (position) {
            case 0:
                iv = tabViews[position].findViewWithTag("icon_tag_0");
                iv.setImageResource(R.drawable.main_tab_item_home_focus);
                tv = tabViews[position].findViewWithTag("text_tag_0");
                tv.setTextColor(Color.WHITE);
                break;
            case 1:
                iv = tabViews[position].findViewWithTag("icon_tag_2");
                iv.setImageResource(R.drawable.main_tab_item_home_focus);
                tv = tabViews[position].findViewWithTag("text_tag_2");
                tv.setTextColor(Color.WHITE);
                break;
            case 2:
                iv = tabViews[position].findViewWithTag("icon_tag_1");
                iv.setImageResource(R.drawable.main_tab_item_category_focus);
                tv = tabViews[position].findViewWithTag("text_tag_1");
                tv.setTextColor(Color.WHITE);
                break;
            case 3:
                iv = tabViews[position].findViewWithTag("icon_tag_3");
                iv.setImageResource(R.drawable.main_tab_item_user_focus);
                tv = tabViews[position].findViewWithTag("text_tag_3");
                tv.setTextColor(Color.WHITE);
                break;
        }

        // Stored last because the revert step above must read the previous value.
        selectedIndex = position;
    }

    @Override
    public void onClick(View v) {
        if (indicateListener != null) {
            // Unboxes the Integer tag initTabs set on each tab container.
            int position = (int) v.getTag();
            switch (position) {
                case 0:
                    //校验
                    if(selectedIndex == 0)
                        return;
                    // The listener is told first, then setIndicator updates the visuals.
                    indicateListener.onIndicate(v, 0);
                    setIndicator(0);
                    break;
                case 1:
                    if(selectedIndex == 1)
                        return;
                    indicateListener.onIndicate(v, 1);
                    setIndicator(1);
                    break;
                case 2:
                    if(selectedIndex == 2)
                        return;
                    indicateListener.onIndicate(v, 2);
                    setIndicator(2);
                    break;
                case 3:
                    if(selectedIndex == 3)
                        return;
                    indicateListener.onIndicate(v, 3);
                    setIndicator(3);
                    break;
            }

        }
    }

    /**
     * Replaces any previous listener; passing null stops taps from being reported.
     */
    public void setOnIndicateListener(IndicateListener listener){
        indicateListener=listener;
    }
    /**
     * Callback for tab changes; which is the new index 0–3 in left-to-right order.
     */
    public interface IndicateListener{
        void onIndicate(View v,int which);
    }
}
