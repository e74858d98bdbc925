/*
 * Adds an onSuccess overload receiving question texts as a list of strings.
 */
package cn.jalsavel.callback;

import java.util.List;

/**
 * 自助查询功能 常见问题列表回调
 *
 */
public interface SelfHelpQuestionsListCallback extends Callback {
	
	public void onSuccess(List<String> questionList);
}
