/*
 * Lets the user pick a booking date and then one of that date's time slots from two horizontal
 * lists in a dialog docked at the bottom of the screen, and reports the pick through
 * DateTimeSlotChangeInterface when the save button is tapped. The constructor stores the date
 * list, the original selection and a private copy of the original date's slots; newDate and
 * newSlot start as that selection and track pending taps. Tapping a date swaps the slot list
 * contents, resets newSlot to the first slot and refreshes both lists, while tapping a slot
 * changes only newSlot. Save sends the pending pair to the callback, logs an analytics event
 * saying whether the original pair was kept, and dismisses.
 */
package com.norvevo.timesaverzagent.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.DateItem;
import com.norvevo.timesaverzagent.model.SlotItem;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingDateTimeSelectionDialogFragment extends DialogFragment {
    private static final String TAG = BookingDateTimeSelectionDialogFragment.class.getSimpleName();
    /**
     * View-type code for the final row in either list; it only needs to differ from the 0 that
     * RecyclerView.Adapter.getItemViewType returns by default, and rows of this type get
     * WRAP_CONTENT frame params in onCreateViewHolder.
     */
    private static final int LAST_ITEM = 99;
    private static final String EXCEPTION_NO_SELECTED_DATE_SLOT_MESSAGE = "You are not passing a selected date and/or time slot!";
    SharedPreferences sharedPreferences;

    private static final String SCREEN_NAME = "Booking Date Time Selection Page";
    private List<DateItem> dateItems;
    private List<SlotItem> slotItems;
    /**
     * selectedDate and selectedSlot keep the pair passed in for comparison at save time, while
     * newDate and newSlot hold the pending pick that drives highlighting and is handed to the
     * callback.
     */
    private DateItem selectedDate,newDate;
    private SlotItem selectedSlot,newSlot;
    private DateTimeSlotChangeInterface dateTimeSlotChangeInterface;

    /**
     * selectedDate must be non-null because its slots are read here; slotItems is a new list so
     * that the clear and addAll calls on date taps leave the DateItem's own slot list untouched.
     */
    @SuppressLint("ValidFragment")
    public BookingDateTimeSelectionDialogFragment(List<DateItem> dateItems,DateItem selectedDate, SlotItem selectedSlot, DateTimeSlotChangeInterface dateTimeSlotChangeInterface){
        this.dateItems = dateItems;
        this.slotItems = new ArrayList<>(selectedDate.getSlots());
        this.selectedDate = selectedDate;
        this.selectedSlot = selectedSlot;
        newDate = selectedDate;
        newSlot = selectedSlot;
        this.dateTimeSlotChangeInterface = dateTimeSlotChangeInterface;
    }

    /**
     * Fragment re-creation goes through this constructor, so the lists, selection and callback are
     * all null here, and onCreateView closes the dialog.
     */
    public BookingDateTimeSelectionDialogFragment(){

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title bar is removed straight after the base dialog is built, before any content is
        // set, as Window.requestFeature requires.
        d.requestWindowFeature(STYLE_NO_TITLE);

        sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();

        // Full width, content height and bottom gravity place the dialog as a strip along the
        // bottom of the screen; the params are written back with setAttributes so the window
        // applies them.
        WindowManager.LayoutParams layoutParams = d.getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;

        d.getWindow().setAttributes(layoutParams);

        d.setCanceledOnTouchOutside(true);
        d.getWindow().setWindowAnimations(R.style.DialogSlideAnim);

        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_booking_date_time_selection, container, false);
        final RecyclerView dateRecyclerView = v.findViewById(R.id.recycler_view_date_layout);
        final RecyclerView timeRecyclerView = v.findViewById(R.id.recycler_view_time_layout);
        Button saveButton = v.findViewById(R.id.save_booking_date_time);

        // Throwing and catching locally only sends the message and stack trace to the log before
        // the dialog is dismissed and left unset.
        if(selectedDate == null || selectedSlot == null){
            try {
                throw new Exception(EXCEPTION_NO_SELECTED_DATE_SLOT_MESSAGE);
            } catch (Exception e) {
                Log.e(TAG,e.getMessage(),e);
                this.dismiss();
            }
            // The inflated view is still returned, unwired, so onCreateView keeps returning a
            // non-null view while the dialog closes.
            return v;
        }

        //setup recycler view for date
        dateRecyclerView.setHasFixedSize(true);
        // Dates scroll horizontally, and the adapter reads dateItems directly, so rows appear in
        // the order of the list passed in.
        LinearLayoutManager linearLayoutManager  =new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(linearLayoutManager);
        dateRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_date, parent, false);
                if(viewType == LAST_ITEM){
                    // Only the final date row swaps the params inflated from the item layout for
                    // WRAP_CONTENT frame params.
                    v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read from the row view at click time rather than fixed
                        // at creation, because a holder is reused for different positions;
                        // NO_POSITION comes back when the row has no current adapter position,
                        // such as during a pending data change, and the tap is ignored.
                        int index = dateRecyclerView.getChildAdapterPosition(v);
                        if(index == RecyclerView.NO_POSITION){
                            return;
                        }
                        DateItem tempDateItem = dateItems.get(index);

                        // Tapping the date already pending does nothing, so the chosen slot is
                        // kept; a different date replaces the contents of slotItems in place,
                        // which the time adapter reads, and picks its first slot. Each date
                        // reaching this branch needs at least one slot, or get(0) throws.
                        if(!tempDateItem.equals(newDate)){
                            newDate = tempDateItem;
                            slotItems.clear();
                            slotItems.addAll(tempDateItem.getSlots());
                            newSlot = slotItems.get(0);

                            // Both lists are redrawn: the date list to move the highlight, the
                            // time list because its rows and selection changed.
                            dateRecyclerView.getAdapter().notifyDataSetChanged();
                            timeRecyclerView.getAdapter().notifyDataSetChanged();
                        }




                    }
                });
                return new BookingDateViewHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BookingDateViewHolder bookingDateViewHolder = (BookingDateViewHolder) holder;
                DateItem tempDateItem = dateItems.get(position);
                // The formatted date fills the three captions only when splitting on hyphens
                // yields exactly three parts; for example "A-B-C" puts A, B and C in top, center
                // and bottom, while any other count skips captions and highlight and calls
                // errorLoadingBookingDates.
                String[] stringArray = tempDateItem.getFormattedDate().split("-");
                if(stringArray.length == 3){
                    bookingDateViewHolder.dateCaptionTop.setText(stringArray[0]);
                    bookingDateViewHolder.dateCaptionCenter.setText(stringArray[1]);
                    bookingDateViewHolder.dateCaptionBottom.setText(stringArray[2]);

                    // The highlight follows the pending newDate, not the original selectedDate, so
                    // it moves as soon as a date is tapped.
                    if(newDate.equals(tempDateItem)){
                        bookingDateViewHolder.bookingDateLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primary_yellow));

                    }else{
                        bookingDateViewHolder.bookingDateLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));

                    }
                }else{
                    errorLoadingBookingDates();
                }

            }

            @Override
            public int getItemViewType(int position) {
                // With seven dates, position 6 gets LAST_ITEM and positions 0 to 5 keep the
                // default type.
                if(position == dateItems.size() - 1){
                    return LAST_ITEM;
                }
                return super.getItemViewType(position);
            }

            @Override
            public int getItemCount() {
                return dateItems.size();
            }

            class BookingDateViewHolder extends RecyclerView.ViewHolder{
                RelativeLayout bookingDateLayout;
                TextView dateCaptionTop, dateCaptionCenter, dateCaptionBottom;

                BookingDateViewHolder(View itemView){
                    super(itemView);
                    bookingDateLayout = itemView.findViewById(R.id.date_container);
                    dateCaptionTop = itemView.findViewById(R.id.date_caption_top);
                    dateCaptionCenter = itemView.findViewById(R.id.date_caption_center);
                    dateCaptionBottom = itemView.findViewById(R.id.date_caption_bottom);
                }
            }
        });

        if(selectedDate != null){
            // The list opens scrolled toward the original date; indexOf matches by DateItem.equals
            // and returns -1 when it is absent, in which case no scroll is requested.
            if(dateItems.indexOf(selectedDate)!=-1){
                dateRecyclerView.smoothScrollToPosition(dateItems.indexOf(selectedDate));
            }
        }

        //setup time recycler view
        timeRecyclerView.setHasFixedSize(true);
        LinearLayoutManager totalTimeLinearLayoutManager  = new LinearLayoutManager(getContext());
        totalTimeLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        timeRecyclerView.setLayoutManager(totalTimeLinearLayoutManager);
        timeRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_time, parent, false);
                if(viewType == LAST_ITEM){
                    v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int index = timeRecyclerView.getChildAdapterPosition(v);
                        // A slot tap only replaces newSlot and redraws the time list; index refers
                        // to slotItems as it stands now, which may hold another date's slots after
                        // a date tap.
                        if(index!=RecyclerView.NO_POSITION){
                            newSlot = slotItems.get(index);
                            timeRecyclerView.getAdapter().notifyDataSetChanged();

                        }

                    }
                });
                return new BookingSlotViewHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BookingSlotViewHolder bookingSlotViewHolder = (BookingSlotViewHolder) holder;
                SlotItem tempSlotItem = slotItems.get(position);
                bookingSlotViewHolder.slotCaption.setText(tempSlotItem.getFormattedSlot());

                // Rows are highlighted by equality with newSlot, which after a date tap is that
                // date's first slot.
                if(newSlot.equals(tempSlotItem)){
                    bookingSlotViewHolder.slotCaption.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primary_yellow));
                }else{
                    bookingSlotViewHolder.slotCaption.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                }

            }

            @Override
            public int getItemViewType(int position) {
                if(position == slotItems.size() - 1){
                    return LAST_ITEM;
                }
                return super.getItemViewType(position);
            }

            @Override
            public int getItemCount() {
                return slotItems.size();
            }

            class BookingSlotViewHolder extends RecyclerView.ViewHolder{
                TextView slotCaption;

                BookingSlotViewHolder(View itemView){
                    super(itemView);
                    slotCaption = itemView.findViewById(R.id.time_caption);
                }
            }
        });

        // At this point slotItems holds the same elements as selectedDate's slots, so this index
        // locates the original slot in the time list.
        timeRecyclerView.smoothScrollToPosition(selectedDate.getSlots().indexOf(selectedSlot));


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag passed on is true only when the date differs from the original; picking
                // another slot on the same date still reports false.
                if(!selectedDate.equals(newDate)){ //the dates have changed...

                    dateTimeSlotChangeInterface.onDateTimeChanged(newDate,newSlot,true);
                }else{
                    dateTimeSlotChangeInterface.onDateTimeChanged(newDate,newSlot,false);
                }
                // Once the first clause holds, the bracketed part reduces to
                // selectedDate.equals(newDate), so "Yes" is logged only when both slot and date
                // are unchanged and every other outcome logs "No".
                if(selectedSlot.equals(newSlot) && (!selectedSlot.equals(newSlot) || selectedDate.equals(newDate))){
                    //the user retained their selected schedule

                        Map<String,Object> schedule = new HashMap<>();
                        schedule.put("Default Schedule Selected","Yes");
                        schedule.put("User ID",TimesaverzAgentApplication.getAgentID());
                        TimesaverzAgentApplication.sendCleverTapEvent("Date Time Selection",schedule);

                }else{

                    Map<String,Object> schedule = new HashMap<>();

                    schedule.put("Default Schedule Selected","No");
                    schedule.put("User ID",TimesaverzAgentApplication.getAgentID());
                    TimesaverzAgentApplication.sendCleverTapEvent("Date Time Selection",schedule);
                }
                // The dialog closes only after the callback and the analytics event have run.
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog and assigns DialogAnimation over the DialogSlideAnim set
        // there, reasserting full width on the same attributes object.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Receives the pending date and slot on save, together with whether the date differs from the
     * one the dialog opened with.
     */
    public interface DateTimeSlotChangeInterface{
        public void onDateTimeChanged(DateItem selectedDate, SlotItem selectedTimeSlot,boolean changed);
    }


    private void errorLoadingBookingDates(){
    }


}
