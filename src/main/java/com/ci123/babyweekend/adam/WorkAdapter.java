/*
 * Extends the tenant works grid so that tapping a cell opens the work's detail screen. The
 * superclass binds the cell's content; this class then installs its own click listener, which
 * carries the store id, source and origin the collection was opened with. It keeps its own
 * references to the activity, list and ids because that listener needs them.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.WorkTenantAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Works of one store in the collection screen (two-column grid). Cells look like the tenant
 * page's works (WorkTenantAdapter); a tap opens the work's own page, WorkDetailActivity, with
 * the work id and the store, source and origin the collection was opened with.
 */
public class WorkAdapter extends WorkTenantAdapter {

    private final Activity activity;
    private final List<JSONObject> dataList;
    private final String storeId;
    private final String source;
    private final String origin;

    /**
     * Both origins are passed to the superclass; only origin is kept here and sent on to the
     * detail screen.
     */
    public WorkAdapter(Activity activity, List<JSONObject> data, String storeId, String source,
                       String storeOrigin, String origin) {
        super(activity, data, storeId, source, origin, storeOrigin);
        this.activity = activity;
        this.dataList = data;
        this.storeId = storeId;
        this.source = source;
        this.origin = origin;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The superclass binds first, so the listener set below replaces any click listener it put
        // on holder.item.
        super.onBindViewHolder(holder, position);
        // The work is read at bind time, and the listener keeps this object until the cell is
        // bound again.
        final JSONObject work = dataList.get(position);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WorkDetailActivity.class);
                // The work id goes to the detail screen as a string taken with optString.
                intent.putExtra("work_id", work.optString("id"));
                intent.putExtra("store_id", storeId);
                intent.putExtra("source", source);
                intent.putExtra("origin", origin);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }
}
