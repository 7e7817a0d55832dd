/*
 * RecyclerView adapter that shows finished field visits, one FieldListSummaryData per card.
 * onCreateViewHolder inflates inflater_field_list_complete_item and the holder caches its text
 * views and line image once; onBindViewHolder then copies the places, times, distance, time taken,
 * amount, purpose and meeting start and end of the entry at that position into those views. The
 * item count and every bind read the list given to the constructor directly, so it must not be
 * null and changes to it appear only after the adapter is notified.
 */
package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.FieldListData;
import com.sylavik.contractorsclub.models.FieldListSummaryData;

import java.util.List;

public class FieldVisitCompleteListAdapter extends RecyclerView.Adapter<FieldVisitCompleteListAdapter.FieldVisitCompleteViewHolder> {

    /**
     * Held by reference, not copied; each row binds the entry at its adapter position.
     */
    private List<FieldListSummaryData> mFieldList;
    /**
     * Passed to each holder's bind call along with the entry and its position.
     */
    private IFieldListListener iFieldListListener;

    public FieldVisitCompleteListAdapter(List<FieldListSummaryData> fieldList, IFieldListListener listener) {
        mFieldList = fieldList;
        iFieldListListener = listener;

    }


    @Override
    public FieldVisitCompleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the row's layout parameters come
        // from the parent while the RecyclerView does the attaching.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_field_list_complete_item, parent, false);
        return new FieldVisitCompleteViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(FieldVisitCompleteViewHolder holder, int position) {
        holder.bind(mFieldList.get(position), position, iFieldListListener);
        // Every field is rewritten on each bind, so a recycled holder shows nothing left over from
        // its previous row.
        holder.vTvStartPlace.setText(mFieldList.get(position).getStartPlace());
        holder.vTvEndPlace.setText(mFieldList.get(position).getEndPlace());
        holder.vTvStartTime.setText(mFieldList.get(position).getStartTime());
        holder.vTvEndTime.setText(mFieldList.get(position).getEndTime());
        holder.vTvTravelKm.setText(mFieldList.get(position).getDistanceTravelled());
        holder.vTvTimeTaken.setText(mFieldList.get(position).getTimeTaken());

        holder.vTvAmount.setText(mFieldList.get(position).getAmount());
        holder.vTvPurpose.setText(mFieldList.get(position).getPurpose());

        holder.vTMeetStart.setText(mFieldList.get(position).getMeetingStart());
        holder.vTMeetEnd.setText(mFieldList.get(position).getMeetingEnd());

        if (position == getItemCount() - 1) {
            holder.imageLine.setVisibility(View.VISIBLE);
        } else {
            holder.imageLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mFieldList.size();
    }

    class FieldVisitCompleteViewHolder extends RecyclerView.ViewHolder {


        private TextView vTvStartPlace;
        private TextView vTvEndPlace;
        private TextView vTvStartTime;
        private TextView vTvEndTime;
        private TextView vTvTravelKm;
        private TextView vTvTimeTaken;
        private TextView vTvPurpose;
        private TextView vTvAmount;
        private TextView vTMeetEnd;
        private TextView vTMeetStart;

        public FieldListData data;

        private ImageView imageLine;

        /**
         * Looks each view up once here so binds don't repeat findViewById; meeting start and end
         * map to text_start_meet and text_end_meet.
         */
        FieldVisitCompleteViewHolder(View view) {
            super(view);

            vTvStartPlace = view.findViewById(R.id.text_start_place);
            vTvEndPlace = view.findViewById(R.id.text_end_place);
            vTvStartTime = view.findViewById(R.id.text_start_time);
            vTvEndTime = view.findViewById(R.id.text_end_time);
            vTvTravelKm = view.findViewById(R.id.text_km_travel);
            vTvTimeTaken = view.findViewById(R.id.text_time_taken);
            vTvPurpose = view.findViewById(R.id.text_purpose);
            vTvAmount = view.findViewById(R.id.text_amount);

            imageLine = view.findViewById(R.id.img_line);

            vTMeetEnd = view.findViewById(R.id.text_end_meet);
            vTMeetStart = view.findViewById(R.id.text_start_meet);
        }


        void bind(final FieldListSummaryData item, final int position, final IFieldListListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }


}
