/*
 * Shows kitchen timers in a RecyclerView and keeps each row current through a RowListener set on
 * every timer. A tick arrives as a payload change that rebinds only the time text. Finishing
 * triggers a full rebind, which shows the done text and the clear label. Stopping removes the row.
 * The list is shared with its owner and edited here in place, so the owner must call refresh after
 * adding timers, or the new ones get no listener and no row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.countdown.KitchenTimer;
import com.talsaria.kitchenmate_paleo.R;

import java.util.List;

import timer.KitchenTimerListener;
import util.TimeUtils;

/**
 * Lists the running kitchen timers with their remaining time. Each timer's listener redraws its
 * row on every tick. A stopped timer leaves the list; a finished one shows as done until its
 * button clears it. The list is the caller's own (CookingActivity's), so removals show there too.
 */
public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {

    /** Payload for a tick, so the row's text is updated in place without a change animation. */
    private static final Object PAYLOAD_TICK = new Object();

    private final List<KitchenTimer> timers;

    public TimerAdapter(List<KitchenTimer> timers) {
        this.timers = timers;
        // Listeners are set before any row is bound, so ticks from timers that are already running
        // reach their rows.
        attachListeners();
    }

    /**
     * Call after the list changed (e.g. a timer was added): listens to every timer and redraws.
     */
    public void refresh() {
        attachListeners();
        // The whole list is rebound because the adapter is not told which rows were added.
        notifyDataSetChanged();
    }

    private void attachListeners() {
        // Every timer gets a new RowListener, including timers that already had one from an
        // earlier call.
        for (KitchenTimer timer : timers) {
            timer.setListener(new RowListener(timer));
        }
    }

    /** Milliseconds left for a running timer, counted from its end time; 0 otherwise. */
    private static long remainingMillis(KitchenTimer timer) {
        if (!timer.isRunning()) {
            return 0L;
        }
        // The remaining time is taken from the stored end time, not from the tick's own value, so
        // a rebind at any moment shows the current value. For example, 4,001 ms left rounds up to
        // 5,000 while 4,000 stays 4,000. An end time in the past gives a negative value, which the
        // max clamps to 0.
        long left = timer.getEndTime() - System.currentTimeMillis();
        // Round up to whole seconds so a fresh timer first shows its full length.
        return Math.max(0L, (left + 999L) / 1000L * 1000L);
    }

    private void removeTimer(KitchenTimer timer) {
        // The index is taken before removal so notifyItemRemoved can name the row. The listener is
        // cleared even when the timer is no longer listed, so no RowListener stays attached to it.
        int index = timers.indexOf(timer);
        timer.setListener(null);
        if (index >= 0) {
            timers.remove(index);
            notifyItemRemoved(index);
        }
    }

    private void onStopClick(KitchenTimer timer) {
        if (timer.isRunning()) {
            // The listener removes the row through onTimerStopped.
            timer.stop();
        } else {
            // A finished timer sends no stop event, so its row is removed directly.
            removeTimer(timer);
        }
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_timer, parent, false);
        return new TimerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position) {
        KitchenTimer timer = timers.get(position);
        bindTime(holder, timer);
        // The lambda captures the timer, not the position, because rows shift as timers are
        // removed.
        holder.stopButton.setOnClickListener(v -> onStopClick(timer));
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position, List<Object> payloads) {
        // Only tick payloads take the short path. Any other payload, or an empty list, does a full
        // bind that also resets the click listener.
        if (payloads.contains(PAYLOAD_TICK)) {
            bindTime(holder, timers.get(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private void bindTime(TimerViewHolder holder, KitchenTimer timer) {
        if (timer.isRunning()) {
            holder.remainingView.setText(TimeUtils.formatElapsedTime(remainingMillis(timer)));
            holder.stopButton.setText(R.string.cooking_timer_stop);
        } else {
            holder.remainingView.setText(R.string.cooking_timer_done);
            holder.stopButton.setText(R.string.cooking_timer_clear);
        }
    }

    @Override
    public int getItemCount() {
        return timers.size();
    }

    /** Redraws or removes the row of one timer, wherever it is in the list now. */
    private class RowListener implements KitchenTimerListener {
        private final KitchenTimer timer;

        RowListener(KitchenTimer timer) {
            this.timer = timer;
        }

        @Override
        public void onTimerTick(long millisUntilFinished) {
            // The timer is looked up on every callback because removals shift positions. A timer
            // that is no longer listed is ignored.
            int index = timers.indexOf(timer);
            if (index >= 0) {
                notifyItemChanged(index, PAYLOAD_TICK);
            }
        }

        @Override
        public void onTimerFinished() {
            int index = timers.indexOf(timer);
            if (index >= 0) {
                // No payload is passed, so the whole row is rebound and bindTime shows the done
                // state.
                notifyItemChanged(index);
            }
        }

        @Override
        public void onTimerStopped() {
            removeTimer(timer);
        }
    }

    static class TimerViewHolder extends RecyclerView.ViewHolder {
        final TextView remainingView;
        final Button stopButton;

        TimerViewHolder(View itemView) {
            super(itemView);
            remainingView = itemView.findViewById(R.id.text_view_timer_remaining);
            stopButton = itemView.findViewById(R.id.button_timer_stop);
        }
    }
}
