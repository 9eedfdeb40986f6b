package jp.co.calnonix.NavalBattle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the instruction layout; it holds no state or listeners.
 */
public class Manual extends Activity
{
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);
    }
}
