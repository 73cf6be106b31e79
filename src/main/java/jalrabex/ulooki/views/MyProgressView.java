/*
 * A LinearLayout that inflates a progress layout into itself; startAnimation sets its label text
 * and shows it, and dismiss hides it again.
 */
package jalrabex.ulooki.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalrabex.ulooki.R;

public class MyProgressView extends LinearLayout
{
    private Context context;

    private TextView txtLabel;

    public MyProgressView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);

        this.context = ctx;

        prepareLayout();
    }

    public MyProgressView(Context ctx)
    {
        super(ctx);

        this.context = ctx;

        prepareLayout();
    }

    public void dismiss()
    {
        // GONE also frees the view's space in the parent layout.
        setVisibility(View.GONE);
    }

    private void prepareLayout()
    {
    	LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// With a null parent, the layout_* attributes on the inflated root are ignored, so addView
    	// gives it default layout params.
    	View view = layoutInflater.inflate(R.layout.myprogressfade, null);
    	
        this.addView(view);

        // The inflated layout must contain txtLabel, or startAnimation will throw a
        // NullPointerException.
        txtLabel = (TextView) view.findViewById(R.id.txtLabel);
    }

    public void startAnimation(final String label)
    {
        txtLabel.setText(label);

        setVisibility(View.VISIBLE);
    }
}
