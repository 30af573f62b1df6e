/*
 * Fills a month page from a JSON object holding a title, year "y", month "m" and a "data" array of
 * day records. It finds where the 1st falls in a Monday-first week and sizes the grid to the rows
 * needed. It then walks up to six rows of seven cells, giving padding cells null and real cells
 * the next record, and marks the last two columns as weekend. Each row gets the listener passed to
 * create.
 */
package com.ci123.babyweekend.choosedateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthView extends LinearLayout {
    TextView title;
    CalendarGridView grid;
    private Listener listener;

    /**
     * Inflates without attaching to the parent, which is left to the caller, and stores the
     * listener that init hands to every row.
     */
    public static MonthView create(ViewGroup parent, LayoutInflater inflater, Listener listener) {
        MonthView view = (MonthView) inflater.inflate(R.layout.month, parent, false);
        view.listener = listener;
        return view;
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        grid = (CalendarGridView) findViewById(R.id.calendar_grid);
    }

    public void init(JSONObject monthObj, Calendar today) {
        title.setText(monthObj.optString("month"));

        JSONArray array = monthObj.optJSONArray("data");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, monthObj.optInt("y"));
        c.set(Calendar.MONTH, monthObj.optInt("m") - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        LogUtils.e("date3",array.toString());

        // Offset of the month's first day within a Monday-based week.
        int firstDayOfWeek = c.get(Calendar.DAY_OF_WEEK);//返回值范围 1~7 1 代表周日
        // Maps Calendar's Sunday=1..Saturday=7 to a Monday-based offset, i.e. (value + 5) % 7: a
        // month starting on Wednesday (4) gets offset 2.
        switch (firstDayOfWeek){
            case 1:
                firstDayOfWeek=6;
                break;
            case 2:
                firstDayOfWeek=0;
                break;
            case 3:
                firstDayOfWeek=1;
                break;
            case 4:
                firstDayOfWeek=2;
                break;
            case 5:
                firstDayOfWeek=3;
                break;
            case 6:
                firstDayOfWeek=4;
                break;
            case 7:
                firstDayOfWeek=5;
                break;
        }



        // Which day of the week is the first day of the week?
        int startOfWeek = c.getFirstDayOfWeek();

        int arrayLen=array.length();
        LogUtils.e("date3","arrayLen: "+arrayLen);

        int size = arrayLen + firstDayOfWeek;
        LogUtils.e("date3","size: "+size);
        // For example, 30 records with offset 2 give size 32, so ceil(32 / 7) is 5 rows and the
        // sixth row is hidden.
        int numRows = (int) Math.ceil(size / 7.0F);
        grid.setNumRows(numRows);
        Calendar today1=Calendar.getInstance();
        for (int i = 0, emptyCount=0, dataPos = 0; i < 6; i++) {
            // Rows are read from child 1 onward, so the grid's child 0 is not treated as a week
            // row.
            CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i + 1);
            weekRow.setListener(listener);
            if (i < numRows) {
                weekRow.setVisibility(VISIBLE);
                for (int j= 0; j < 7; j++, dataPos++) {
                    CalendarCellView dayCell = (CalendarCellView) weekRow.getChildAt(j);

                    int index=dataPos;

                    // dataPos counts every slot and emptyCount counts the padding slots seen so
                    // far, so with offset 2, slot 2 reads record 0, and slots at or past size get
                    // null.
                    if(index<firstDayOfWeek||index>=size){
                        dayCell.init(null,false);
                        emptyCount++;
                    }else{
                        JSONObject data= array.optJSONObject(index-emptyCount);
                        boolean isToday=today!=null&&data!=null&&today.get(Calendar.YEAR) == data.optInt("year") && today.get(Calendar.MONTH) == data.optInt("month") - 1 && today.get(Calendar.DAY_OF_MONTH) == data.optInt("day");
                        dayCell.init(data,isToday);
                    }

                    // Columns 5 and 6 are Saturday and Sunday in this Monday-first layout.
                    if(j==5||j==6){
                        dayCell.setWeekendMode(true);
                    }

                }
            } else {
                weekRow.setVisibility(GONE);
            }
        }
    }


    public interface Listener {
        void handleClick(JSONObject calendarCell);
    }
}
