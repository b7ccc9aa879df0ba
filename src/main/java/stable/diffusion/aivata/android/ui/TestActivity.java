/*
 * Inflates a test layout, sends create-button taps to onCreateClicked, and gives the prompt button
 * a label that mixes plain text with an inline drawable.
 */
package stable.diffusion.aivata.android.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import stable.diffusion.aivata.android.R;

import spans.SpannableBuilder;

public class TestActivity extends AppCompatActivity
{
    public Button createButton;
    public Button promptButton;
    public ImageView previewImage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        createButton = findViewById(R.id.button_create);
        promptButton = findViewById(R.id.button_prompt);
        previewImage = findViewById(R.id.preview_image);

        createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCreateClicked();
            }
        });

        // The label is built in order: "Buy ", then the drawable, then " and Create". build()
        // returns one SpannableString, so the image sits between the two words.
        SpannableString priceText = new SpannableBuilder(this)
                .appendText("Buy ")
                .appendImage(R.drawable.ratio_photo_program, 0xffffffff)
                .appendText(" and Create")
                .build();

        promptButton.setText(priceText);
    }

    public final void onCreateClicked()
    {

    }

}
