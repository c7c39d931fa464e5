/*
 * Gathers an event's title, location, description, start and end date, and start and end time,
 * then passes a labelled multi-line text to ResultsQRCode as the QR payload. The dates come from
 * DatePickerDialogs backed by two Calendar fields, and the times come from TimePickerDialogs that
 * write only into their TextViews. onCreate also picks the layout by AdUtils.currentIndex, sets up
 * the toolbar, and shows a banner ad unless the user has purchased. The adView it creates is
 * shared with the lifecycle callbacks, which use it only when it is non-null.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.ResultsQRCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventActivity extends AppCompatActivity {
    /**
     * Left null when the user has purchased, so every lifecycle method checks it first.
     */
    public AdView adView;
    /**
     * Holds the last chosen end date and seeds the end date picker, so reopening it shows that
     * date. It starts at the current moment.
     */
    public Calendar endCalendar;
    /**
     * The date and time fields are TextViews filled by the pickers, not typed by the user, so
     * validation only checks whether they hold text yet.
     */
    public TextView endDateView;
    public TextView endTimeView;
    public EditText descriptionInput;
    public EditText locationInput;
    public EditText titleInput;
    /**
     * Mirrors endCalendar for the start date. Only its date fields are ever changed, and its time
     * fields are never read.
     */
    public Calendar startCalendar;
    public FrameLayout adContainer;
    public TextView startDateView;
    public TextView startTimeView;

    /**
     * Uses the same currentIndex test as the layout for the back icon. Exceptions are swallowed so
     * toolbar trouble never stops the screen from opening.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (AdUtils.currentIndex == 1) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventActivity.this.finish();
                }
            });
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A currentIndex of 1 selects activity_event_new and anything else selects activity_event.
        // Both need every view id used below.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_event_new);
        } else {
            setContentView(R.layout.activity_event);
        }
        setupToolbar();
        this.adContainer = findViewById(R.id.adaptive_banner);
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                this.adView = new AdView(this);
                this.adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                this.adView.setAdSize(AdUtils.createAdSize(this, this.adContainer));
                // The banner is attached only once it has loaded. A failure empties the container
                // and sets it to GONE, and a success clears old children first so the adView is
                // never added to a second parent.
                this.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        EventActivity.this.adContainer.removeAllViews();
                        EventActivity.this.adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        EventActivity.this.adContainer.removeAllViews();
                        EventActivity.this.adContainer.addView(EventActivity.this.adView);
                    }
                });
                this.adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception unused) {
            }
        } else {
            // Purchasers get no AdView, only a hidden container.
            this.adContainer.setVisibility(View.GONE);
        }
        this.titleInput = findViewById(R.id.etTitle);
        this.locationInput = findViewById(R.id.etLocation);
        this.startDateView = findViewById(R.id.etDateStart);
        this.descriptionInput = findViewById(R.id.etDescription);
        this.endDateView = findViewById(R.id.etDateEnd);
        this.endTimeView = findViewById(R.id.etTimeEnd);
        this.startTimeView = findViewById(R.id.etTimeStart);
        // Both calendars start at the current date, so a picker opened before any choice shows
        // today.
        this.startCalendar = Calendar.getInstance();
        this.endCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
                // Month index 2 prints as "03" through "dd/MM/yy", with a two-digit year.
                EventActivity.this.startCalendar.set(Calendar.YEAR, year);
                EventActivity.this.startCalendar.set(Calendar.MONTH, month);
                EventActivity.this.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                EventActivity.this.startDateView.setText(new SimpleDateFormat("dd/MM/yy", Locale.US).format(EventActivity.this.startCalendar.getTime()));
            }
        };
        // Same steps as the start listener, but it updates only endCalendar and endDateView. The
        // two dates are independent and may be chosen in any order.
        DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                EventActivity.this.endCalendar.set(Calendar.YEAR, year);
                EventActivity.this.endCalendar.set(Calendar.MONTH, month);
                EventActivity.this.endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                EventActivity.this.endDateView.setText(new SimpleDateFormat("dd/MM/yy", Locale.US).format(EventActivity.this.endCalendar.getTime()));
            }
        };
        // The dialog opens on the date held in startCalendar, which the listener above updates. A
        // second tap therefore reopens at the previous choice.
        this.startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EventActivity.this, startDateListener, EventActivity.this.startCalendar.get(Calendar.YEAR), EventActivity.this.startCalendar.get(Calendar.MONTH), EventActivity.this.startCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        this.endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EventActivity.this, endDateListener, EventActivity.this.endCalendar.get(Calendar.YEAR), EventActivity.this.endCalendar.get(Calendar.MONTH), EventActivity.this.endCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        this.startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at the current time rather than the last choice, and
                // runs in 24-hour mode because the last argument is true.
                Calendar calendar = Calendar.getInstance();
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(EventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The hour and minute are joined as plain numbers. For example, 14 and 30
                        // give "14:30", and this text is what later goes into the payload.
                        EventActivity.this.startTimeView.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hourOfDay, minute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        // Works like the start-time picker but writes only endTimeView. Neither time picker
        // touches startCalendar or endCalendar, so the chosen times exist only as view text.
        this.endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(EventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        EventActivity.this.endTimeView.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hourOfDay, minute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden for all seven views. Any failure is logged and validation
                // still proceeds.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) EventActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.titleInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.locationInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.descriptionInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.startDateView.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.startTimeView.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.endDateView.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EventActivity.this.endTimeView.getWindowToken(), 0);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The fields are checked in order, and the first blank one stops the chain with a
                // single toast. The three typed inputs also take focus. The picker fields only
                // show a toast, since their values come from the dialogs.
                if (EventActivity.this.titleInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Enter event title first");
                    EventActivity.this.titleInput.requestFocus();
                } else if (EventActivity.this.locationInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Enter location first");
                    EventActivity.this.locationInput.requestFocus();
                } else if (EventActivity.this.descriptionInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Enter description first");
                    EventActivity.this.descriptionInput.requestFocus();
                } else if (EventActivity.this.startDateView.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Please select start date first");
                } else if (EventActivity.this.startTimeView.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Please select start time first");
                } else if (EventActivity.this.endDateView.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Please select end date first");
                } else if (EventActivity.this.endTimeView.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EventActivity.this, "Please select end time first");
                } else {
                    try {
                        // The payload is labelled text, not a calendar format. For example, title
                        // "Party", location "Hall", description "Fun", start 05/03/24 at 18:0 and
                        // end 05/03/24 at 22:0 give "Title: Party", "Location: Hall",
                        // "Description: Fun", then "Begin Date: 05/03/24   Begin Time: 18:0" and
                        // "End Date: 05/03/24   End Time: 22:0" on separate lines.
                        EventActivity.this.startActivity(new Intent(EventActivity.this, ResultsQRCode.class).putExtra("code", "Title: " + EventActivity.this.titleInput.getText().toString().trim() + "\nLocation: " + EventActivity.this.locationInput.getText().toString().trim() + "\nDescription: " + EventActivity.this.descriptionInput.getText().toString().trim() + "\nBegin Date: " + EventActivity.this.startDateView.getText().toString().trim() + "   Begin Time: " + EventActivity.this.startTimeView.getText().toString().trim() + "\nEnd Date: " + EventActivity.this.endDateView.getText().toString().trim() + "   End Time: " + EventActivity.this.endTimeView.getText().toString().trim()).putExtra("ActivityName", "Event"));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy and is skipped when it was never created.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, which keeps its
        // activity within the resumed period.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
