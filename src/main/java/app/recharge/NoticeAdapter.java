/*
 * Lists notices with time, subject, message and a read state, and supports paging. A null entry in
 * the list renders as a progress row, and scrolling near the end calls a load-more listener.
 * Tapping the first part of a row opens a details dialog, and closing it on an unread notice marks
 * it read. Tapping the second part flips its read state straight away. Both paths write the change
 * through DatabaseHelper and then restart AllNoticeActivity, finishing the current one, so the
 * list is rebuilt from the database.
 */
package app.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.AllNoticeActivity;
import fendaRia.v4.sbspremium_demo.R;

public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private final Context context;
	private ArrayList<Notice> notices=new ArrayList<Notice>();

	/**
	 * Set after a load-more request so onScrolled does not ask again while it is true.
	 */
	private boolean loading;

	private LoadMoreListener loadMoreListener;
	private int totalItemCount,lastVisibleItem;

	private final int VIEW_TYPE_ITEM = 1;
	private final int VIEW_TYPE_PROGRESS = 0;
	/**
	 * Number of rows from the end at which loading starts.
	 */
	private final int visibleThreshold = 5;

	private final DatabaseHelper database;

	public NoticeAdapter(Context context, ArrayList<Notice> items, RecyclerView rv) {

		this.context=context;
		this.notices=items;

		database = new DatabaseHelper(context);
		// The scroll listener is attached only when the RecyclerView already has a
		// LinearLayoutManager, so set the manager before building this adapter.
		if (rv.getLayoutManager() instanceof LinearLayoutManager) {

			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

			rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					// Example: with 20 items and row 15 the last one visible, 20 <= 15 + 5 holds
					// and a load is requested.
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

					// ask for more items once the end of the list comes near
					if (!loading && (totalItemCount) <= (lastVisibleItem + visibleThreshold)) {

						if (loadMoreListener != null) {
							loadMoreListener.onLoadMore();
						}
						loading = true;

					}
				}
			});

		}

	}

	public static class ProgressViewHolder extends RecyclerView.ViewHolder
	{
		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = v.findViewById(R.id.progressBar1);
		}
	}

	public class NoticeViewHolder extends RecyclerView.ViewHolder
	{
		public TextView timeView;
		public TextView subjectView;
		public TextView messageView;
		public TextView statusView;
		
		/**
		 * Set on each bind. The click listeners read it at click time, so they act on the notice
		 * currently shown even though the holder is recycled.
		 */
		public Notice notice;
		
		public LinearLayout layout1;
        public LinearLayout layout2;

		public NoticeViewHolder(View view){
			super(view);

            timeView = view.findViewById(R.id.tv_time);
            subjectView = view.findViewById(R.id.tv_subject);
			messageView = view.findViewById(R.id.tv_message);
			statusView = view.findViewById(R.id.tv_status);
			
			layout1 = view.findViewById(R.id.layout1);
			layout2 = view.findViewById(R.id.layout2);
			
			layout1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
						
						final String noticeTime = notice.getTime();
						final String noticeSubject = notice.getSubject();
						final String noticeMessage = notice.getMessage();
						final String noticeId = notice.getNoticeId();
						final String noticeStatus = notice.getStatus();

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_notice_details);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        // Not cancelable, so the back key and outside taps leave it open; only the
                        // close button dismisses it.
                        dialog.setCancelable(false);
                        dialog.show();

                        // Applied after show(): the window attributes are replaced so the dialog
                        // ends up full width but only as tall as its content.
                        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        final Window window = dialog.getWindow();
                        layoutParams.copyFrom(window.getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(layoutParams);

                        TextView timeTv = dialog.findViewById(R.id.tv_time);
                        TextView subjectTv = dialog.findViewById(R.id.tv_subject);
						TextView messageTv = dialog.findViewById(R.id.tv_message);
						
						Button btn2 = dialog.findViewById(R.id.btn_close);

						timeTv.setText("Time: "+noticeTime);
                        subjectTv.setText("Sender: "+noticeSubject);
						messageTv.setText("Message: "+noticeMessage);

                        btn2.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View p1)
                                {
                                    dialog.dismiss();
									
									// Only an unread notice changes on close: updateNoticeStatus
									// turns its "0" into "1". The activity is then restarted with
									// the same KEY_userKey to redraw the list. The context must be
									// an Activity for the cast before finish.
									if(noticeStatus.equals("0"))
									{
										database.updateNoticeStatus(noticeId, noticeStatus);
										Intent intent2 = new Intent(context, AllNoticeActivity.class);
										intent2.putExtra("KEY_userKey", AllNoticeActivity.userKey);
										context.startActivity(intent2);
										((Activity)context).finish();
									}
                                }
                            });
                    }
                });
				
			layout2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
						
						final String noticeId = notice.getNoticeId();
						final String noticeStatus = notice.getStatus();
						
						// Unlike closing the dialog, this flips the state either way: an unread
						// notice becomes read and a read one becomes unread.
						database.updateNoticeStatus(noticeId, noticeStatus);
						Intent intent2 = new Intent(context, AllNoticeActivity.class);
						intent2.putExtra("KEY_userKey", AllNoticeActivity.userKey);
						context.startActivity(intent2);
						((Activity)context).finish();
                    }
                });
		}
	}

	@Override
	public int getItemCount() {
		return (notices != null ? notices.size() : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// A null placeholder in the list gives the progress row type.
		return notices.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		if (viewHolder instanceof NoticeViewHolder)
		{
			Notice notice = notices.get(position);
			String noticeTime = notice.getTime();
			String noticeSubject = notice.getSubject();
			String noticeMessage = notice.getMessage();
			String noticeStatus = notice.getStatus();

			NoticeViewHolder noticeVH = (NoticeViewHolder) viewHolder;

            noticeVH.timeView.setText(noticeTime);
            noticeVH.subjectView.setText(noticeSubject);
			noticeVH.messageView.setText(noticeMessage);

			// Status "0" (a new notice) is shown as "Unread" and every other value as "Read"; the
			// holder keeps the notice for the click handlers.
			if(noticeStatus.equals("0"))
				noticeVH.statusView.setText("Unread");
			else
				noticeVH.statusView.setText("Read");
			
			noticeVH.notice=notice;
		}
		else
		{
			// Any holder that is not a NoticeViewHolder was created for VIEW_TYPE_PROGRESS, so the
			// cast holds.
			ProgressViewHolder	progressVH = (ProgressViewHolder) viewHolder;
			progressVH.progressBar.setIndeterminate(true);
		}

	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		// Layouts follow getItemViewType: item_row_all_notice for notices and progress_item for
		// null placeholders.
		if (viewType == VIEW_TYPE_ITEM)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_all_notice, parent, false);
			viewHolder = new NoticeViewHolder(v);
		}
		else
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
			viewHolder = new ProgressViewHolder(v);
		}

		return viewHolder;
	}



}
