package com.syrevio.android.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 右侧菜单（MainActivity中只声明未使用）
 */
public class RightFragment extends Fragment {
}
