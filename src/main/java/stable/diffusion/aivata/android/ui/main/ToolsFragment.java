/*
 * Shows a tools screen with three icons. Each icon opens EditPhotoActivity with its own action
 * number, 1, 2 or 3, once AccessChecker.isBlocked() reports false. The three listeners are
 * identical apart from the action value, so a new tool follows the same pattern.
 */
package stable.diffusion.aivata.android.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.AccessChecker;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.EditPhotoActivity;

/**
 * 工具箱界面
 **/
public class ToolsFragment extends Fragment
{
    public ImageView toolOne;
    public ImageView toolTwo;
    public ImageView toolThree;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These ids must exist in fragment_tools; otherwise findViewById returns null and setting
        // the listeners fails.
        toolOne = view.findViewById(R.id.tool_one);
        toolTwo = view.findViewById(R.id.tool_two);
        toolThree = view.findViewById(R.id.tool_three);

        toolOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A blocked state swallows the tap with no feedback. The check runs on each click,
                // so the state can change while the screen is open.
                if (AccessChecker.isBlocked())
                {
                    return;
                }
                // getActivity() is read at click time, while the fragment is attached to its host.
                EditPhotoActivity.Launcher.startWithAction(getActivity(), 1);
            }
        });
        toolTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AccessChecker.isBlocked())
                {
                    return;
                }
                EditPhotoActivity.Launcher.startWithAction(getActivity(), 2);
            }
        });
        toolThree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AccessChecker.isBlocked())
                {
                    return;
                }
                EditPhotoActivity.Launcher.startWithAction(getActivity(), 3);
            }
        });
    }
}
