/*
 * Builds the side menu from R.layout.menu. It fills the first item with either the activation text
 * or a count of remaining trial days, and shows customer and person names when activated by code.
 * It labels the calendar-maintenance item with the number of active calendars and registers itself
 * as the click handler for each item. Clicks are forwarded only as the clicked view's id to the
 * listener set by setOnSlidingMenuClickedListener, and nothing is sent while that listener is
 * null. setSelectedRessource marks one item group as selected and bold, and clears groups selected
 * earlier.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.helper.ActivationHelper;
import eu.lanvalin.android.helper.CalendarsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class View_Menu extends FrameLayout implements View.OnClickListener {

	private static final String TAG = "View_Menu";
	/**
	 * Every group ever passed to setSelectedRessource, without duplicates, so earlier selections
	 * can be cleared.
	 */
	private ArrayList<ViewGroup> buttons = new ArrayList<ViewGroup>();
	private OnSlidingMenuClickedListener listener;
	private static ImageView ivLogo;

	public View_Menu(Context context) {
		super(context);
		init(context);
	}

	public View_Menu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public View_Menu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated without attaching, so the items are looked up through v until addView at the
		// end of init.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.menu, this,
				false);

		ivLogo = (ImageView) findViewById(R.id.menu_iv_logo);

		boolean activatedByCode = ActivationHelper
				.isActivatedByCode(context);
		boolean inapp = ActivationHelper
				.isActivatedByInAppPurchase(getContext());
		ActivationHelper.isDemo(getContext());
		if (activatedByCode || inapp) {
			((TextView) v.findViewById(R.id.menu_tv_item1)).setText(getResources().getString(R.string.activate));
			if (activatedByCode) {
				// Set text Customer + Name
				String name = ActivationHelper.getFirstName(getContext()) + " "
						+ ActivationHelper.getLastName(getContext());
				String customer = ActivationHelper.getCustomerName(getContext());
				// Needs more than one character; the same test on name hides it when both names
				// are empty, because the joined string is then a single space.
				if (customer.length() > 1) {
					TextView tvCustomer = (TextView) v
							.findViewById(R.id.menu_tv_customername);
					tvCustomer.setText(customer);
					tvCustomer.setVisibility(View.VISIBLE);
					tvCustomer.setTypeface(Typeface.createFromAsset(
							getResources().getAssets(),
							"fonts/TheSans-LT8ExtraBold.otf"));
				}
				if (name.length() > 1) {
					TextView tvPerson = (TextView) v
							.findViewById(R.id.menu_tv_person);
					tvPerson.setText(name);
					tvPerson.setVisibility(View.VISIBLE);
					tvPerson.setTypeface(Typeface.createFromAsset(
							getResources().getAssets(),
							"fonts/TheSans-LT8ExtraBold.otf"));
				}

				// Users activated by code do not see the first item at all.
				v.findViewById(R.id.menu_tv_item1).setVisibility(View.GONE);
			}
		}
		v.findViewById(R.id.menu_tv_item1).setOnClickListener(this);

		String sDemo = getResources().getString(R.string.testmode);
		// days left until 31 days after installation
		long days = 0;
		try {
			long installed = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).firstInstallTime;
			Calendar cal = BaseApplication.getInstance().getNewCalendar();
			cal.setTimeInMillis(installed);
			// Adding 31 to DAY_OF_YEAR relies on lenient rollover; for example, day 350 plus 31
			// becomes a day in January of the next year.
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 31);

			days = getDiffFromToday(new Date(cal.getTimeInMillis()));
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, days stays 0 and the trial text shows that value.
			e.printStackTrace();
		}

		// Without either activation, the first item shows the trial text with the day count
		// substituted; otherwise it shows the activate string.
		if (!activatedByCode && !inapp) {
			((TextView) v.findViewById(R.id.menu_tv_item1))
					.setText(String.format(sDemo, days + ""));
		}else {
			((TextView) v.findViewById(R.id.menu_tv_item1)).setText(getResources().getString(R.string.activate));
		}
		
		
		// The calendar count in this label is read once, while the menu is built.
		v.findViewById(R.id.menu_tv_item2).setOnClickListener(this);
		((TextView)v.findViewById(R.id.menu_tv_item2)).setText(getResources().getString(R.string.maintaincalender)+" ("+CalendarsHelper.getNumberOfCalendars()+" "+getResources().getString(R.string.active)+" )");

		v.findViewById(R.id.menu_tv_item3).setOnClickListener(this);
		
		v.findViewById(R.id.menu_tv_item4).setOnClickListener(this);
		
		v.findViewById(R.id.menu_tv_item6).setOnClickListener(this);
		v.findViewById(R.id.menu_tv_item7).setOnClickListener(this);
		v.findViewById(R.id.menu_tv_item8).setOnClickListener(this);

		v.findViewById(R.id.menu_tv_item_country).setOnClickListener(this);
		v.findViewById(R.id.menu_tv_show_appointment).setOnClickListener(this);
		v.findViewById(R.id.menu_item_help).setOnClickListener(this);
		// The container forwards its own clicks too, reaching the listener with the container's
		// id.
		v.findViewById(R.id.llMenuItems).setOnClickListener(this);
		v.findViewById(R.id.menu_tv_auto_scroll_day).setOnClickListener(this);
		addView(v);

	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onSlidingMenuClicked(v.getId());
		}
	}

	public void setSelectedRessource(int layout) {
		// The argument must be the id of a ViewGroup inside this menu; the cast or the calls below
		// fail for anything else.
		ViewGroup view = (ViewGroup) findViewById(layout);
		view.setSelected(true);
		if (!buttons.contains(view)) {
			buttons.add(view);
		}
		// Only direct TextView children are made bold; nested text keeps its typeface.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				((TextView) view.getChildAt(i)).setTypeface(Typeface.DEFAULT_BOLD);
			}
		}

		// Every other tracked group is deselected and un-bolded; groups never passed in are left
		// as they are.
		for (ViewGroup item : buttons) {
			if (!item.equals(view)) {
				item.setSelected(false);

				for (int i = 0; i < item.getChildCount(); i++) {
					if (item.getChildAt(i) instanceof TextView) {
						((TextView) item.getChildAt(i))
								.setTypeface(Typeface.DEFAULT);
					}
				}
			}
		}
	}

	public long getDiffFromToday(Date d) {
		Date today = new Date();
		long diff = d.getTime() - today.getTime();

		// Divides by 86,400,000 ms per day and truncates toward zero, so 36 hours left gives 1 and
		// a date 12 hours past gives 0.
		return (diff / (1000 * 60 * 60 * 24));
	}

	public OnSlidingMenuClickedListener getOnSlidingMenuClickedListener() {
		return listener;
	}

	public void setOnSlidingMenuClickedListener(
			OnSlidingMenuClickedListener listener) {
		this.listener = listener;
	}

	public interface OnSlidingMenuClickedListener {
		public void onSlidingMenuClicked(int id);
	}

}
