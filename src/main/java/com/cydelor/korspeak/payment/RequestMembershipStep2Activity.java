/*
 * Second purchase screen, reached with a product passed as JSON. It rebuilds the product, shows
 * its details, and collects a start date, a start time and a branch or address before forwarding
 * them to PaymentActivity. onCreate fills the views and the branch spinner and sets a default date
 * of tomorrow. All four buttons share the onClick switch, which either opens a picker or validates
 * and sends the form. The date and time buttons hold the chosen values as text that onClick reads
 * back, so their formats must stay in step with the parsing.
 */
package com.cydelor.korspeak.payment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomButton;
import com.cydelor.korspeak.common.view.CustomEditText;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.api.model.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RequestMembershipStep2Activity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Rebuilt in onCreate from the JSON extra and read again by the pay button for prodNo.
     */
    private Product product;

    /**
     * These buttons double as storage. Their text, in yyyy-MM-dd and HH:mm form, is the value the
     * pickers parse and the payment intent sends.
     */
    private CustomButton dateButton;
    private CustomButton timeButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_date:
                Calendar calendar = Calendar.getInstance();
                Date selectedDate;
                // Button text that does not parse falls back to today's date as the picker's
                // starting point.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    selectedDate = simpleDateFormat.parse(dateButton.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                    selectedDate = new Date();
                }
                // The calendar is moved one day ahead before it is reset to the selected date, so
                // minDate is tomorrow counted from now, not from the chosen day. Swapping these
                // steps would move the limit.
                calendar.add(Calendar.DATE, 1);
                Date minDate = calendar.getTime();
                calendar.setTime(selectedDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months count from 0, so month 0 with day 5 is written as 01
                        // and 05 after the +1 and zero padding.
                        dateButton.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.show();
                break;
            case R.id.btn_time:
                // Splits the button's HH:mm text, so "09:05" gives hour 9 and minute 5 as the
                // picker's starting value; the text must keep this shape.
                String[] time = timeButton.getText().toString().split("\\:");
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeButton.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), false);
                timePickerDialog.show();
                break;
            case R.id.btn_pay:
                CustomTextView tvErrorMessage = findViewById(R.id.tv_error_message);
                CustomButton btnAddr = findViewById(R.id.btn_addr);
                CustomEditText etDetailAddr = findViewById(R.id.et_detail_addr);
                AppCompatSpinner spBranch = findViewById(R.id.sp_branch);

                // 00:00 counts as no time chosen, so midnight cannot be submitted.
                if ("00:00".equals(timeButton.getText().toString())) {
                    tvErrorMessage.setText(getString(R.string.pay_warn_time));
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    return;
                }

                // Key "1001" is the entry that shows the address section, and it requires a
                // non-blank detail address; other entries skip this check.
                if ("1001".equals(((PurchaseRecord) spBranch.getSelectedItem()).getKey())
                        && TextUtils.isEmpty(etDetailAddr.getText().toString().trim())) {
                    tvErrorMessage.setText(getString(R.string.pay_warn_no_address));
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    return;
                }

                // Clears an earlier error once both checks pass.
                tvErrorMessage.setVisibility(View.GONE);

                LogUtil.logToken("prodNo" + product.getProdNo());
                LogUtil.logToken("learningStDate" + dateButton.getText().toString().replaceAll("-", ""));
                LogUtil.logToken("learningStHourMin" + timeButton.getText().toString().replaceAll(":", ""));
                LogUtil.logToken("addr" + btnAddr.getText().toString());
                LogUtil.logToken("detailAddr" + etDetailAddr.getText().toString());
                LogUtil.logToken("branchCode" + ((PurchaseRecord) spBranch.getSelectedItem()).getKey());

                // Dashes and colons are stripped, so a yyyy-MM-dd date and a time of 09:05 go out
                // as yyyyMMdd and 0905.
                Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                intent.putExtra("prodNo", product.getProdNo());
                intent.putExtra("learningStDate", dateButton.getText().toString().replaceAll("-", ""));
                intent.putExtra("learningStHourMin", timeButton.getText().toString().replaceAll(":", ""));
                intent.putExtra("addr", btnAddr.getText().toString());
                intent.putExtra("detailAddr", etDetailAddr.getText().toString());
                // The branch key is read from the spinner's current item, the same one validated
                // above.
                intent.putExtra("branchCode", ((PurchaseRecord) spBranch.getSelectedItem()).getKey());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_membership_step2);

        ((CydelorApplication) getApplication()).registerActivity(this);

        dateButton = findViewById(R.id.btn_date);
        timeButton = findViewById(R.id.btn_time);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_date).setOnClickListener(this);
        findViewById(R.id.btn_time).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);

        // The product arrives as the Gson JSON written by the first step and is parsed back into
        // the same class.
        String productStr = getIntent().getStringExtra("product");
        Gson gson = new Gson();
        product = gson.fromJson(productStr, Product.class);

        CustomTextView tvArea = findViewById(R.id.tv_area);
        CustomTextView tvProdTag = findViewById(R.id.tv_prod_tag);
        CustomTextView tvProdName = findViewById(R.id.tv_prod_name);
        CustomTextView tvProdDetail = findViewById(R.id.tv_prod_detail);
        CustomTextView tvEventEdDate = findViewById(R.id.tv_event_ed_date);
        CustomTextView tvFixedPrice = findViewById(R.id.tv_fixed_price);
        CustomTextView tvPrice = findViewById(R.id.tv_price);

        if ("Y".equals(product.getOfflineLearningYn())) {
            tvArea.setVisibility(View.VISIBLE);
            tvArea.setText(product.getArea());
        } else {
            tvArea.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(product.getProdTag())) {
            tvProdTag.setVisibility(View.GONE);
        } else {
            tvProdTag.setVisibility(View.VISIBLE);
            tvProdTag.setText(product.getProdTag());
        }

        tvProdName.setText(product.getProdName());

        if (TextUtils.isEmpty(product.getProdDetail())) {
            tvProdDetail.setVisibility(View.GONE);
        } else {
            tvProdDetail.setVisibility(View.VISIBLE);
            tvProdDetail.setText(product.getProdDetail());
        }

        // Uses the same yyyyMMdd to yyyy-MM-dd conversion as the first step's cards, and text that
        // does not parse hides the view.
        if (TextUtils.isEmpty(product.getEventEdDate())) {
            tvEventEdDate.setVisibility(View.GONE);
        } else {
            tvEventEdDate.setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            try {
                Date date = simpleDateFormat.parse(product.getEventEdDate());
                simpleDateFormat.applyPattern("yyyy-MM-dd");
                tvEventEdDate.setText(String.format("%s까지", simpleDateFormat.format(date)));
            } catch (ParseException e) {
                e.printStackTrace();
                tvEventEdDate.setVisibility(View.GONE);
            }
        }

        // Visibility of the struck-through fixed price depends on whether an event end date is
        // present, and its text is built through the pay_won string.
        if (TextUtils.isEmpty(product.getEventEdDate())) {
            tvFixedPrice.setVisibility(View.GONE);
        } else {
            tvFixedPrice.setVisibility(View.VISIBLE);
            tvFixedPrice.setText(getString(R.string.pay_won, product.getFixedPrice()));
            tvFixedPrice.setPaintFlags(tvFixedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        tvPrice.setText(getString(R.string.pay_won, product.getPrice()));

        AppCompatSpinner spBranch = findViewById(R.id.sp_branch);
        // The spinner has two fixed entries, each a key and a display label; the first one listed
        // is selected when the screen opens.
        BranchAdapter branchAdapter = new BranchAdapter(getApplicationContext(), R.layout.spinner_item,
                new ArrayList<>(Arrays.asList(new PurchaseRecord[]{
                        new PurchaseRecord("1002", "예시센터 1호점"),
                        new PurchaseRecord("1001", "우리집")
                })));
        spBranch.setAdapter(branchAdapter);
        // Toggles the address block whenever the selection changes. The key decides, not the
        // position, so reordering the entries keeps the behavior.
        spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if ("1001".equals(((PurchaseRecord) adapterView.getItemAtPosition(position)).getKey())) {
                    findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_address).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The default date is tomorrow, the same day the date picker uses as its minimum.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateButton.setText(sdf.format(calendar.getTime()));

        CustomButton btnAddr = findViewById(R.id.btn_addr);
        // The address button starts out showing the product's area text.
        btnAddr.setText(product.getArea());
    }

    /**
     * Shows each record's value as the row text in both the closed spinner and its drop-down,
     * using one layout for both.
     */
    class BranchAdapter extends ArrayAdapter<PurchaseRecord> {

        private int layoutResId;

        public BranchAdapter(Context context, int resource, List<PurchaseRecord> list) {
            super(context, resource, list);
            this.layoutResId = resource;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindItemView(position, convertView, parent);
        }

        /**
         * Reuses convertView when one is given and inflates only otherwise. The layout's root must
         * be a CustomTextView because it is cast directly.
         */
        private View bindItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(layoutResId, parent, false);
            }
            CustomTextView customTextView = (CustomTextView) convertView;
            customTextView.setText(getItem(position).getValue());
            // The text color is set on every bind, so recycled rows all look the same.
            customTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textColor));
            return convertView;
        }
    }
}
