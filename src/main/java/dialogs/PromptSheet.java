/*
 * Builds a bottom sheet whose confirm button label tracks the cost of the current inputs. Each
 * prompt edit and each toggle of the double-steps switch recomputes that cost from the remote
 * style prices. Style chips are created from styleNames when the view is created, and the position
 * of the checked chip picks the selected style name. Listeners set through the two setters receive
 * the button taps, and confirm sends the raw prompt text, not the trimmed one.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import app.config.RemoteConfig;
import app.ui.MessageTextFactory;
import popups.OverflowPopup;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.StylePrice;

/**
 * Bottom sheet that collects a prompt, a style and a double-steps toggle. It reports them, with
 * the computed cost, through OnRepairClickListener.
 */
public class PromptSheet extends BottomSheetDialogFragment {
    public View.OnClickListener cancelListener;
    public OnRepairClickListener repairListener;
    public Button confirmButton;
    public Button cancelButton;
    public TextView counterText;
    public EditText promptInput;
    public MaterialButtonToggleGroup styleGroup;
    public Switch doubleStepsSwitch;
    public StylePrice stylePrice;
    public ImageView moreButton;
    /**
     * Must be filled through setStyleNames before the view is created; onViewCreated reads it once
     * to build the chips, and later changes add no chips.
     */
    public ArrayList<String> styleNames = new ArrayList<>();
    /**
     * Stays empty when no style names are given; otherwise it starts as the first name.
     */
    public String selectedStyle = "";

    public PromptSheet() {
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.ModalBottomSheetDialog);
        // A touch outside the sheet cancels it, which matches setCancelable(true) in
        // onViewCreated.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_prompt_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        counterText = view.findViewById(R.id.counterText);
        promptInput = view.findViewById(R.id.promptInput);
        styleGroup = view.findViewById(R.id.styleGroup);
        doubleStepsSwitch = view.findViewById(R.id.doubleStepsSwitch);
        confirmButton = view.findViewById(R.id.repairBtn);
        cancelButton = view.findViewById(R.id.cancel);
        moreButton = view.findViewById(R.id.moreButton);

        // countCost reads stylePrice, so it must be assigned before any text or switch listener
        // can fire.
        stylePrice = RemoteConfig.Companion.getInstance().getStylePrice();

        promptInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, whitespace included: "cat " reads 4/100, while
                // countCost trims. The 100 is only displayed text here.
                counterText.setText(String.format("%d/100", s.length()));
                refreshPrice();
            }
        });

        doubleStepsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshPrice();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is sent untrimmed while the cost uses the trimmed text, so a prompt
                // of only spaces is sent as is with no inpaint charge.
                String prompt = promptInput.getText().toString();
                boolean doubleSteps = doubleStepsSwitch.isChecked();
                if (repairListener != null) {
                    // The cost is recomputed at click time, so it matches the current prompt and
                    // switch state.
                    repairListener.onRepair(view, prompt, selectedStyle, doubleSteps, countCost());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        styleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only check events update the selection; unchecks are ignored, so selectedStyle
                // keeps the last checked name if the group lets every button go unchecked.
                if (isChecked) {
                    // Child position i maps to styleNames index i, which holds because the chips
                    // are added in list order; checking the third chip selects styleNames.get(2).
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        if (child.getId() == checkedId) {
                            selectedStyle = styleNames.get(i);
                        }

                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        // With no names the group gets no chips and selectedStyle stays empty. Otherwise the first
        // name is selected directly, matching the chip that addStyleChip checks for index 0.
        if (styleNames.size() > 0) {
            selectedStyle = styleNames.get(0);
            for (int i = 0; i < styleNames.size(); i++) {
                addStyleChip(styleNames.get(i), i);
            }
        }
    }

    public final void addStyleChip(String name, int which) {
        // Adds no chip when the fragment has no context, for example after it is detached.
        if (getContext() == null) {
            return;
        }
        // A width of 0 with weight 1 splits the row equally, so three chips each take a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        );
        MaterialButton button = (MaterialButton) LayoutInflater.from(getContext())
                .inflate(R.layout.item_style, null);
        button.setText(name);
        button.setChecked(which == 0);
        styleGroup.addView(button, params);
    }

    public final void showMoreMenu(View view) {
        OverflowPopup popup = new OverflowPopup.OverflowPopupBuilder(getContext())
                .setLayout(R.layout.popup_more)
                .build();

        // The second offset is the negative sum of the anchor's height and the popup's content
        // height, so 48 and 200 give -248; the first offset is a fixed -186.
        popup.show(view, -186, -(view.getHeight() + popup.getContentHeight()));
    }

    public void setStyleNames(ArrayList<String> styleNames) {
        // Keeps the caller's list by reference, without copying it.
        this.styleNames = styleNames;
    }


    /**
     * Runs only from the text and switch listeners, so until the first change the button keeps the
     * text from the layout.
     */
    public final void refreshPrice() {
        int cost = countCost();
        // A cost of zero (an empty trimmed prompt with the switch off) shows the plain confirm
        // label instead of a cost.
        if (cost > 0) {
            confirmButton.setText(MessageTextFactory.INSTANCE.buildRemainingText(getContext(),
                    cost));
        } else {
            confirmButton.setText(getString(R.string.confirm));
        }
    }

    /**
     * Adds the inpaint price when the trimmed prompt is non-empty and the double-steps price when
     * the switch is on. With example prices of 5 and 3, "cat" with the switch on gives 8, and "  "
     * with it off gives 0.
     */
    public final int countCost() {
        int total = 0;
        String prompt = promptInput.getText().toString().trim();
        boolean doubleSteps = doubleStepsSwitch.isChecked();
        if (prompt.length() > 0) {
            total += stylePrice.getImage_inpaint();
        }
        if (doubleSteps) {
            total += stylePrice.getImage_double_steps();
        }
        return total;
    }

    public void setOnClickCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnClickRepairListener(OnRepairClickListener listener) {
        this.repairListener = listener;
    }

    public interface OnRepairClickListener {
        void onRepair(View view, String prompt, String styleId, boolean doubleSteps, int cost);
    }
}
