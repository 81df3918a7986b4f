/*
 * Drives the sending side of the main screen: a receiver-code field with progress and success
 * indicators, and a tap button. Press and release events on the button go to LongArrayGenerator,
 * whose finished array is sent over a ClientConnection to the code currently in the field. The
 * constructor creates the connection with callbacks that update the views, while init looks those
 * views up, so init must run before any callback arrives. Typing a complete five-character code
 * starts a test connection, saves the code and locks the field; the callbacks then unlock it and
 * show either success or an error. close does nothing.
 */
package jalnemex.gentletap.activities;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import jalnemex.gentletap.R;
import jalnemex.gentletap.util.InitAndCloseable;
import jalnemex.gentletap.util.Preferences;
import jalnemex.gentletap.vibrator.LongArrayGenerator;
import jalnemex.gentletap.vibrator.UserInputFinishedCallback;
import jalnemex.gentletap.websocket.ClientConnection;
import jalnemex.gentletap.websocket.ClientConnectionCallback;

public class SendActivityPart implements InitAndCloseable {

	private static final String TAG = "SendActivityPart";

	/**
	 * Restricted by the filters in init to at most five uppercase letters or digits.
	 */
	private EditText editDestinationId;

	private ProgressBar progressBar;

	private ImageView progressSuccess;

	private ClientConnection websocketConnection;

	private LongArrayGenerator arrayGenerator;

	private ImageView buttonPattern;

	public SendActivityPart(Main main) {
		mainActivity = main;

		// These callbacks read the view fields assigned in init and do not check them for null.
		websocketConnection = new ClientConnection(new ClientConnectionCallback() {

			@Override
			public void testConnectionSuccess(String receiverId) {
				// Undoes the TYPE_NULL lock set when the test started, so the user can edit the
				// code again.
				editDestinationId.setInputType(InputType.TYPE_CLASS_TEXT);
				progressBar.setVisibility(View.GONE);
				progressSuccess.setVisibility(View.VISIBLE);
			}

			@Override
			public void clientNotFound(String receiverId) {
				// On failure only the spinner is hidden and the field is unlocked; the success
				// mark stays hidden because the text change that started the test already cleared
				// it.
				editDestinationId.setError(mainActivity.getString(R.string.client_not_found));
				editDestinationId.setInputType(InputType.TYPE_CLASS_TEXT);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void vibrationTransferred(String receiverId) {
				Toast.makeText(mainActivity, mainActivity.getString(R.string.vibration_transferred),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void connectionTimeout() {
				Toast.makeText(mainActivity, mainActivity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void init() {
		editDestinationId = (EditText) mainActivity.findViewById(R.id.edtReceiverId);

		progressBar = (ProgressBar) mainActivity.findViewById(R.id.progressBar);

		progressSuccess = (ImageView) mainActivity.findViewById(R.id.progressSuccess);

		// When the generator reports a finished sequence, it is sent to whatever code the field
		// holds at that moment.
		arrayGenerator = new LongArrayGenerator(3000L, new UserInputFinishedCallback() {
			@Override
			public void userInputGenerationFinished(long[] array) {
				Log.d(TAG, "Sender User Sequence");
				websocketConnection.sendSequence(editDestinationId.getText().toString(), array);
			}
		});

		// If any character in the inserted range is not a letter or digit, the whole insertion is
		// discarded by returning an empty string; null accepts the text unchanged. For example,
		// pasting "AB-1" inserts nothing.
		InputFilter letterOrDigitFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		// The five-character cap matches the exact length that triggers a test in onTextChanged.
		InputFilter lengthFilter = new InputFilter.LengthFilter(5);

		InputFilter uppercaseInputFilter = new InputFilter.AllCaps();

		// Filters run in array order, so characters are screened and the length is capped before
		// the text is upper-cased.
		editDestinationId.setFilters(new InputFilter[] { letterOrDigitFilter, lengthFilter, uppercaseInputFilter });

		editDestinationId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String destinationId = charSequence.toString().toUpperCase();

				// Only a full-length code starts a test; for example, typing the fifth character
				// of "ABCD1" sends the test and saves "ABCD1".
				if (destinationId.length() == 5) {
					String receiverCode = editDestinationId.getText().toString();

					websocketConnection.sendTestConnection(receiverCode);

					new Preferences(mainActivity).saveCode(receiverCode);

					// TYPE_NULL blocks keyboard input until testConnectionSuccess or
					// clientNotFound restores TYPE_CLASS_TEXT.
					editDestinationId.setInputType(InputType.TYPE_NULL);
					progressBar.setVisibility(View.VISIBLE);
				}

				// Runs on every edit, including the one that starts a test, so an earlier success
				// mark or error never carries over to a new code.
				progressSuccess.setVisibility(View.GONE);
				editDestinationId.setError(null);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		buttonPattern = (ImageView) mainActivity.findViewById(R.id.btnTab);

		buttonPattern.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press marks the generator as clicked and a release unmarks it; the generator
				// builds its timing array from this alternation.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonPattern.setImageResource(R.drawable.buzzer_down);

					arrayGenerator.toggleClick(true);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					buttonPattern.setImageResource(R.drawable.buzzer_up);

					arrayGenerator.toggleClick(false);
				}

				// Consuming every event keeps this view receiving the gesture, so the matching
				// ACTION_UP arrives after ACTION_DOWN.
				return true;
			}

		});
	}

	public void close() {

	}

	public Main mainActivity;
}
