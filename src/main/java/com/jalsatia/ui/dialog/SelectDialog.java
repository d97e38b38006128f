/*
 * Dialog listing selectable tickets. setTicketList flattens the ticket groups into one list,
 * keeping only groups whose date is today or later, plus groups with a non-positive time. The
 * nested adapter tracks a single selected index. The OK button reports the ticket at that index,
 * or null, to the listener, and then dismisses.
 */
package com.jalsatia.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.TicketList;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.MathUtils;
import com.jalsatia.utils.ToastUtils;
import com.sloop.fonts.FontsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectDialog extends BaseDialog implements View.OnClickListener {

	private ListView mListView;
	private TicketsAdapter mAdapter;
	private TextView mTextTitle;
	private Context mContext;
	private ImageView mBtnCancel;
	/**
	 * The same list instance is handed to the adapter, so the adapter's selected index refers
	 * directly into it.
	 */
	private ArrayList<TicketList.Tickets> mList;
	private Button mBtnOk;

	/**
	 * Runs from the constructor, before setTicketList, so mList is still null here and the list
	 * starts empty.
	 */
	public void init(Context context) {
		mContext = context;
		View view = View.inflate(context, R.layout.select_dialog, null);
		mTextTitle = (TextView) view.findViewById(R.id.text_title);
		mBtnCancel = (ImageView) view.findViewById(R.id.btn_dialog_cancel);
		mBtnOk = (Button) view.findViewById(R.id.btn_dialog_ok);
		mListView = (ListView) view.findViewById(R.id.list_view);
		mAdapter = new TicketsAdapter();
		if (mList != null) {
			mAdapter.setList(mList);
		}
		

		mListView.setAdapter(mAdapter);

		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		setContentView(view);
	}

	public SelectDialog(Context context) {
		super(context, R.style.Theme_Dialog);

		 init(context);
	}

	/**
	 * A null argument leaves the current list unchanged. Otherwise the existing list is cleared in
	 * place, so the adapter's reference stays valid. The selected index is not reset.
	 */
	public void setTicketList(List<TicketList> list) {
		if (list != null){
			if (mList == null) {
				mList = new ArrayList<>();
			} else {
				mList.clear();
			}
			for(TicketList ticketList:list){
				// Groups with a null time are skipped entirely. The time is a string parsed by
				// Long.decode, which throws NumberFormatException on text it cannot parse.
				if(ticketList.time != null){
					if(Long.decode(ticketList.time)<=0){
						mList.addAll(ticketList.tickets);
						continue;
					}
					// The time is in seconds and is converted to milliseconds for Date.
					Date ticketDate = new Date(Long.decode(ticketList.time)*1000);
					Date nowDate = new Date();
					// Compares calendar day only, as year, then month, then day of month in local
					// time. A group dated earlier today still qualifies, while one dated yesterday
					// does not.
					if(ticketDate.getYear() > nowDate.getYear()
							|| (ticketDate.getYear() == nowDate.getYear() && ticketDate.getMonth() > nowDate.getMonth())
							|| (ticketDate.getYear() == nowDate.getYear() && ticketDate.getMonth() == nowDate.getMonth()	&& ticketDate.getDate() >= nowDate.getDate())){
						mList.addAll(ticketList.tickets);
					}
				}
			}
			// Rebinding to the same list fires notifyDataSetChanged so the rows refresh.
			mAdapter.setList(mList);
		}
	}

	public void setOnDialogListener(DialogListener listener) {
		dialogListener = listener;
	}

	private DialogListener dialogListener;

	public interface DialogListener {
		public void onCancelClick();

		public void onOkClick(TicketList.Tickets tickets);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel: {
			if (dialogListener != null) {
				dialogListener.onCancelClick();
			}
			dismiss();
		}
			break;
		case R.id.btn_dialog_ok: {
			if (dialogListener != null) {
				// An index of -1 means no selection, and the listener then receives null. The
				// listener runs before the dialog is dismissed.
				dialogListener.onOkClick(mAdapter.getCurrent() == -1 ? null : mList.get(mAdapter.getCurrent()));
			}
			dismiss();
		}
			break;

		}
	}

	/**
	 * Adapter for the flattened ticket list. mSelectItem holds the chosen position, or -1 for
	 * none, and is changed only by row clicks.
	 */
	static class TicketsAdapter extends BaseAdapter {
		private int mSelectItem = -1;

		private List<TicketList.Tickets> mList;

		public TicketsAdapter() {

		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public void setList(List<TicketList.Tickets> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_select_ticket, null);
			}
			final ViewHolder viewHolder = ViewHolder.getHolder(convertView);
			final TicketList.Tickets data = mList.get(position);

			// Prices are strings in hundredths. For example, "1250" is divided by 100 to 12.5
			// before formatting. Parsing throws if the string is not numeric.
			viewHolder.textCurrentPrice.setText(String.format("%s", MathUtils.formatPrice(Double.parseDouble(data.price) / 100)));
			// Together, the two comparisons mean the price is exactly zero, and a free ticket
			// hides the currency sign.
			if (Double.parseDouble(data.price) <= 0 && Double.parseDouble(data.price) >= 0) {
				viewHolder.moneyLogo.setVisibility(View.GONE);
			} else {
				viewHolder.moneyLogo.setVisibility(View.VISIBLE);

			}
			// The struck original price appears only when the current price is strictly lower.
			if (Double.parseDouble(data.price) < Double.parseDouble(data.originalPrice)) {
				viewHolder.oldContianer.setVisibility(View.VISIBLE);
				viewHolder.textOldPrice.setText(Html.fromHtml(String.format("%s", MathUtils.formatPrice(Double.parseDouble(data.originalPrice) / 100))));
			} else {
				viewHolder.oldContianer.setVisibility(View.GONE);
			}
			viewHolder.textTitle.setText(data.title);
			// The remaining-count line appears when ticketSum is 3 or less. It adds the per-person
			// limit when singleLimited is set.
			if (Integer.parseInt(data.ticketSum) <= 3) {
				viewHolder.mTextLimit.setVisibility(View.VISIBLE);
				if (data.singleLimited) {
					viewHolder.mTextLimit.setText(String.format("剩余%s张，每人限购%s张", data.ticketBalance, data.singleLimit));
				} else {
					viewHolder.mTextLimit.setText(String.format("剩余%s张", data.ticketBalance));
				}
			} else {
				viewHolder.mTextLimit.setVisibility(View.GONE);
			}
			
			if( data.description != null && data.description.trim().isEmpty() == false ) {
				viewHolder.textDesc.setVisibility(View.VISIBLE);
				viewHolder.textDesc.setText(data.description);
			}else {
				viewHolder.textDesc.setVisibility(View.GONE);
			}

			// The description container collapses only when both its lines are hidden.
			if (viewHolder.textDesc.getVisibility() == View.GONE && viewHolder.mTextLimit.getVisibility() == View.GONE) {
				viewHolder.mDescContainer.setVisibility(View.GONE);
			} else {
				viewHolder.mDescContainer.setVisibility(View.VISIBLE);
			}
			
			// An inactive or sold-out ticket gets grey colours and the sold-out text in textDesc.
			// That text is visible only if textDesc was made visible above.
			if (data.isActive && !data.isSoldOut) {
				viewHolder.textTitle.setTextColor(JalsaTiaApplication.getInstance().getResources().getColor(R.color.gray_6b6b70));
				viewHolder.moneyLogo.setTextColor(JalsaTiaApplication.getInstance().getResources().getColor(R.color.yellow_navigation));
				viewHolder.textCurrentPrice.setTextColor(JalsaTiaApplication.getInstance().getResources().getColor(R.color.yellow_navigation));
			} else {
				viewHolder.textDesc.setText("票务已售罄");
				viewHolder.textTitle.setTextColor(JalsaTiaApplication.getInstance().getResources().getColor(R.color.gray_b6b6b6));
				viewHolder.moneyLogo.setTextColor(JalsaTiaApplication.getInstance().getResources().getColor(R.color.gray_b6b6b6));
				viewHolder.textCurrentPrice.setTextColor(JalsaTiaApplication.getInstance().getResources().getColor(R.color.gray_b6b6b6));
			}


			final Drawable selectImage = JalsaTiaApplication.getInstance().getResources().getDrawable(R.drawable.chosed_circle);
			final Drawable unSelectImage = JalsaTiaApplication.getInstance().getResources().getDrawable(R.drawable.unchosed_circle);

			// The indicator is recomputed on every bind, so recycled rows reflect the current
			// mSelectItem.
			if (mSelectItem == position) {
				viewHolder.imageSelect.setImageDrawable(selectImage);
			} else {
				viewHolder.imageSelect.setImageDrawable(unSelectImage);
			}

			viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only active, unsold tickets can be toggled. Clicking the selected row clears
					// the selection, and any other row becomes the new selection. Clicking an
					// unavailable ticket shows a toast instead.
					if (data.isActive == true && data.isSoldOut == false) {
						if (mSelectItem == position) {
							mSelectItem = -1;
							viewHolder.imageSelect.setImageDrawable(unSelectImage);
						} else {

							try {
								// getChildAt takes an index among the attached child views. With
								// no prior selection (-1) it returns null, and the exception that
								// follows is caught and printed. notifyDataSetChanged then rebinds
								// every row anyway.
								ImageView image = (ImageView)parent.getChildAt(mSelectItem).findViewById(R.id.image_select);
								image.setImageDrawable(unSelectImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mSelectItem = position;
							viewHolder.imageSelect.setImageDrawable(selectImage);
							notifyDataSetChanged();
						}
					}else {
						ToastUtils.showBottomToastAtShortTime("票务已售罄");
					}

				}
			});
			return convertView;
		}

		public int getCurrent() {
			return mSelectItem;
		}

		static class ViewHolder {
			TextView textCurrentPrice;
			TextView textOldPrice;
			TextView textTitle;
			TextView textDesc;
			ImageView imageSelect;
			View rootView;
			View oldContianer;
			TextView moneyLogo;
			TextView mTextLimit;
			View mDescContainer;

			public ViewHolder(View convertView) {
				textCurrentPrice = (TextView) convertView.findViewById(R.id.text_current_price);
				textOldPrice = (TextView) convertView.findViewById(R.id.text_old_price);
				textTitle = (TextView) convertView.findViewById(R.id.text_title);
				textDesc = (TextView) convertView.findViewById(R.id.text_desc);
				imageSelect = (ImageView) convertView.findViewById(R.id.image_select);
				rootView = convertView.findViewById(R.id.root_container);
				oldContianer = convertView.findViewById(R.id.old_container);
				moneyLogo = (TextView) convertView.findViewById(R.id.money_logo);
				mTextLimit = (TextView)convertView.findViewById(R.id.text_limit);
				mDescContainer = convertView.findViewById(R.id.desc_container);
				if (Constants.FONTS_TYPE_DIN != null) {
					FontsManager.changeFonts(textOldPrice, Constants.FONTS_TYPE_DIN);
					FontsManager.changeFonts(textCurrentPrice, Constants.FONTS_TYPE_DIN);
				}
			}

			/**
			 * The holder is cached in the view's tag, so view lookups and font changes happen once
			 * per inflated row.
			 */
			public static ViewHolder getHolder(View convertView) {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				if (viewHolder == null) {
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
				return viewHolder;
			}

		}
	}
}
