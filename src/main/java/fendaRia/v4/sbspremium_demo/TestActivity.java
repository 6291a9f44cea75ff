/*
 * Displays the string from the launching intent's TestText extra in a single text view.
 */
package fendaRia.v4.sbspremium_demo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity{

    private TextView test;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        test = findViewById(R.id.test);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, so this screen must be started with
        // one.
        String TestText = extras.getString("TestText");
        test.setText(TestText);

    }
}
