/*
 * Polls a task server over HTTP and shows its work items in a list, with a bottom bar that
 * reflects their state. initData binds the views and registers for network events (onEvent) and
 * SSDP discovery events (onBrowse). fetchTaskInfo posts to the saved server address. A good
 * response flows through onTaskInfoResponse into updateTaskList, which picks the bottom-bar state
 * and calls scheduleRefresh, so polling repeats every second while toastEnabled is true.
 * Separately, TipHandler message 1 cross-fades four background images every two seconds; the
 * loading animation's start kicks it off, and the finish, warning, empty and offline states cancel
 * it.
 */
package org.mirizo.phone.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.goland.newssdp.NewSsdp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.TaskState;
import org.mirizo.phone.net.PushUrlBuilder;
import org.mirizo.phone.ui.adapter.TaskListAdapter;
import org.mirizo.phone.ui.dialog.WarnDialog;
import org.mirizo.phone.util.AnimationUtil;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phone.util.LocalIpProvider;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.mirizo.pnone.newssdp.BrowseDispatcher;
import org.mirizo.pnone.newssdp.BrowseListener;
import org.json.JSONObject;

/**
 * Relies on activity, toastEnabled and post(...) inherited from RequestController; field
 * initializers below run after that superclass constructor, so they see the activity it stores.
 */
public class TasksListController extends RequestController implements View.OnClickListener, EventListener, BrowseListener {

	private ListView taskList;
	private TaskListAdapter adapter = new TaskListAdapter(activity); // 列表适配器
	/**
	 * Replaced by each successful response's list; the adapter is always handed a fresh copy,
	 * never this list itself.
	 */
	private List<TaskState.Workitems> workItems; // 任务列表数据
	private TextView noTaskText; // 无任务模板
	private RelativeLayout rootLayout;
	private RelativeLayout bottomLayout; // 底栏布局
	private TextView conversionSizeText; // 转换当前进度tv
	private TextView conversionSpeedText; // 转换速度tv
	private ImageView bottomImage1; // 底部背景图
	private ImageView bottomImage2;
	private ImageView bottomImage3;
	private ImageView bottomImage4;
	private ImageView loadingProgressBar; // 加载中动画
	private ImageButton tipButton; // 警告按钮
	private WarnDialog tipDialog; // 警告提示框
	private TextView titleText; // title
	private ImageButton leftButton;
	private ImageButton rightButton;
	private Animation loadingAnimation; // loading動畫
	/**
	 * One handler carries both the image-cycle message (what == 1) and refreshRunnable, so
	 * cancelling either must target this instance.
	 */
	private final TipHandler tipHandler = new TipHandler(this);
	private TextView serverNullText;
	/**
	 * Initial address comes from preferences; an empty ip or port 0 makes fetchTaskInfo return
	 * without requesting, and onServerFound/onServerRemoved rewrite both these fields and the
	 * stored values.
	 */
	private String serverIp = PreferenceUtil.getString(activity, "server_ip", "");
	private int serverPort = PreferenceUtil.getInt(activity, "server_port", 0);
	private String taskUrl;
	/**
	 * Serialises onServerFound and onServerRemoved when browse events arrive.
	 */
	private Object lock = new Object();
	private boolean networkConnected = false;
	private TextView noWifiText;// no_wifi
	/**
	 * Selects which pair of bottom images TipHandler cross-fades next; runs 1..4 and wraps.
	 */
	private int tipIndex = 1; // 底部datu tip
	/**
	 * Guards startLoadingAnimation so each poll does not restart the spinner; every state that
	 * hides the spinner resets it.
	 */
	private boolean animating = false;
	/**
	 * Index of the last item with workstatus 0, kept across polls; the finish checks compare it
	 * with the last list index.
	 */
	private int currentIndex = 0;

	public TasksListController(FragmentActivity activity, Handler handler) {
		super(activity, handler);
	}

	/**
	 * initViews must come first because the listeners registered here touch the views. No request
	 * is sent here; the first fetch comes from a connect event, enableToast or a found server.
	 */
	public void initData() {
		initViews();
		networkConnected = LocalIpProvider.isWifiConnected(activity);
		BrowseDispatcher.getInstance().addListener(this);
		MiriZoApp.getInstance().addEventListener(this);
	}

	/**
	 * Pending image and refresh posts are removed before fetching so that only one polling chain
	 * stays alive.
	 */
	public void onNetworkConnected() {
		Logger.info("TasksListController connectNetWork");
		refreshServerName();
		networkConnected = true;
		rootLayout.setVisibility(View.VISIBLE);
		noWifiText.setVisibility(View.GONE);
		tipHandler.removeMessages(1);
		tipHandler.removeCallbacks(refreshRunnable);
		fetchTaskInfo();
	}

	/**
	 * Stops both the image cycle and the polling loop; without removing refreshRunnable a later
	 * fetch would just re-show the no-wifi panel.
	 */
	public void onNetworkDisconnected() {
		Logger.info("TasksListController disConnectNetWork");
		networkConnected = false;
		animating = false;
		noWifiText.setVisibility(View.VISIBLE);
		rootLayout.setVisibility(View.GONE);
		tipHandler.removeMessages(1);
		if (loadingProgressBar != null) {
			loadingProgressBar.clearAnimation();
			loadingProgressBar.setVisibility(View.GONE);
		}
		tipHandler.removeCallbacks(refreshRunnable);
	}

	/**
	 * The list starts empty, so the adapter has data before the first response arrives.
	 */
	public void initViews() {
		workItems = new ArrayList<TaskState.Workitems>();
		serverNullText = (TextView) activity
				.findViewById(R.id.id_tasklist_server_null);
		conversionSizeText = (TextView) activity
				.findViewById(R.id.id_bottom_conversion_size);
		conversionSpeedText = (TextView) activity
				.findViewById(R.id.id_bottom_conversion_speed);
		bottomLayout = (RelativeLayout) activity
				.findViewById(R.id.id_bottom_iv);
		bottomImage1 = (ImageView) activity.findViewById(R.id.id_bottom_1);
		bottomImage2 = (ImageView) activity.findViewById(R.id.id_bottom_2);
		bottomImage3 = (ImageView) activity.findViewById(R.id.id_bottom_3);
		bottomImage4 = (ImageView) activity.findViewById(R.id.id_bottom_4);
		loadingProgressBar = (ImageView) activity
				.findViewById(R.id.id_bottom_loading_progressbar);
		tipButton = (ImageButton) activity.findViewById(R.id.id_bottom_tip_btn);
		noWifiText = (TextView) activity.findViewById(R.id.id_main_no_wifi);
		leftButton = (ImageButton) activity.findViewById(R.id.id_left_imgbtn);
		titleText = (TextView) activity.findViewById(R.id.id_tv_title);
		rightButton = (ImageButton) activity.findViewById(R.id.id_right_image_btn);
		initTitleBar();
		noTaskText = (TextView) activity
				.findViewById(R.id.id_no_find_task_layout);
		rootLayout = (RelativeLayout) activity.findViewById(R.id.id_tast_root);
		taskList = (ListView) activity.findViewById(R.id.id_tasks_list);
		taskList.setAdapter(adapter);
		adapter.setData(workItems, false);

		loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.tip);
		loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Each time the spinner animation starts, the first image-cycle step is queued one
				// second later; TipHandler then keeps reposting itself.
				tipHandler.sendEmptyMessageDelayed(1, 1000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	/**
	 * The title shows the last saved server name; the right button stays hidden but keeps its
	 * space.
	 */
	private void initTitleBar() {
		String serverName = PreferenceUtil.getString(activity,
				"server.name", "");
		titleText.setText(serverName);
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi")
	public void fetchTaskInfo() {
		if (networkConnected) {
			JSONObject jsonObject = PushUrlBuilder
					.buildRequest(PushUrlBuilder.TASK_INFO_LIST);
			if (TextUtils.isEmpty(serverIp) || serverPort == 0) {
				Logger.info("TasksListController fetchTaskInfoList url is null ");
				return;
			}
			taskUrl = PushUrlBuilder.getServerUrl(serverIp, serverPort);
			Logger.info("TasksListController fetchTaskInfoList url " + taskUrl);
			post(jsonObject, taskUrl, TaskState.class,
					new Response.Listener<TaskState>() {
						@Override
						public void onResponse(TaskState response) {
							handleState(response);
						}

						public void handleState(TaskState response) {
							onTaskInfoResponse(response);
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Logger.info("AbstractRequestController"
									+ "errorResponse volleyError"
									+ volleyError.toString());
							loadingProgressBar.setVisibility(View.GONE);
							tipHandler.removeMessages(1);
							animating = false;
							scheduleRefresh();
						}
					});
		} else {
			loadingProgressBar.setVisibility(View.GONE);
			noWifiText.setVisibility(View.VISIBLE);
			rootLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * flag stays false unless result, ret and flag are all non-null and flag is true. For example,
	 * flag true with ret null gives the empty state plus a retry. A null workitems list becomes an
	 * empty copy, which updateTaskList also renders as empty.
	 */
	public void onTaskInfoResponse(TaskState taskState) {
		boolean flag = false;
		if (taskState != null && taskState.result != null
				&& taskState.result.ret != null
				&& taskState.result.flag != null) {
			flag = taskState.result.flag;
		}
		Logger.info("AbstractRequestController" + "responseTaskState flag"
				+ flag);
		if (taskState != null && flag) {
			workItems = taskState.result.ret.workitems;
			List<TaskState.Workitems> tasks = new ArrayList<TaskState.Workitems>();
			if (workItems != null) {
				Logger.info("AbstractRequestController"
						+ "responseTaskState workitems" + workItems.size());
				tasks.addAll(workItems);
			} else {
				Logger.info("AbstractRequestController"
						+ "responseTaskState workitems null");
			}
			updateTaskList(tasks);
		} else {
			showEmptyState();
			scheduleRefresh();
		}
	}

	/**
	 * Runs on the UI thread and visits every item in order, so later items overwrite the
	 * bottom-bar state set by earlier ones. Example: statuses [1,0] set currentIndex to 1 and show
	 * "2/2". A following poll with [1,1] then finds currentIndex equal to the last index with
	 * status 1, and shows the finish state.
	 */
	private void updateTaskList(final List<TaskState.Workitems> tasks) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tasks != null && tasks.size() != 0) {
					showTaskList();
					adapter.setData(tasks, false);
					adapter.notifyDataSetChanged();
					for (int i = 0; i < tasks.size(); i++) {
						final int workStatus = tasks.get(i).workstatus;
						if (workStatus == 0) {
							Logger.info("TasksListController workstatus 正常");
							dismissTipDialog();
							showLoadingState();
							currentIndex = i;
							// Total is the item count, not a byte size.
							String total = tasks.size() + "";
							updateProgressText(currentIndex, total);
							String speed = tasks.get(i).speed;
							conversionSpeedText
									.setText(speed != null ? speed
											: 0
													+ activity
															.getResources()
															.getString(
																	R.string.speedunit));
						} else if (workStatus == 3) {
							Logger.info("TasksListController workstatus 警告");
							showWarningState();
							final String msg = tasks.get(i).msg;
							// The dialog only appears the first time; the tip button is rebound
							// each poll so it reopens the latest message.
							if (msg != null && !TextUtils.isEmpty(msg)) {
								showTipDialog(msg);
								tipButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (tipDialog != null
												&& !tipDialog.isShowing()) {
											tipDialog.showWarning(msg);
										}
									}
								});
							}
							// Switches to the success variant only when the tracked item is the
							// last one and its status is 2.
							if ((currentIndex == tasks.size() - 1)
									&& tasks.get(currentIndex).workstatus == 2) {
								showWarningSuccessState();
							}
						} else if ((currentIndex == tasks.size() - 1)
								&& (tasks.get(currentIndex).workstatus == 4
										|| tasks.get(currentIndex).workstatus == 1 || tasks
										.get(currentIndex).workstatus == 2)) {
							showFinishState();
						} else if ((currentIndex == tasks.size() - 1)
								&& (tasks.get(currentIndex).workstatus == 1 || tasks
										.get(currentIndex).workstatus == 2)) {
							showFinishState();
							dismissTipDialog();
						}
					}
				} else {
					showEmptyState();
				}
				// Rescheduling here, after both branches, keeps the polling loop going for every
				// successful response.
				scheduleRefresh();
			}
		});
	}

	/**
	 * Creates and shows a dialog only when none exists, so repeated polls with the same warning do
	 * not stack dialogs; dismissTipDialog clears the field so a later warning shows again.
	 */
	private void showTipDialog(final String msg) {
		if (tipDialog == null) {
			tipDialog = new WarnDialog(activity);
			tipDialog.showWarning(msg);
		}
	}

	// 转换进度显示形式为*/*
	private void updateProgressText(int index, String total) {
		int green = activity.getResources().getColor(R.color.c_00ff69);
		String progressText = index + 1 + "/" + total;
		SpannableStringBuilder styledText = new SpannableStringBuilder(
				progressText);
		styledText.setSpan(new ForegroundColorSpan(green), 0,
				(index + 1 + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		conversionSizeText.setText(styledText);
	}

	/** 关闭dialog */
	private void dismissTipDialog() {
		if (tipDialog != null) {
			try {
				tipDialog.dismiss();
				tipDialog = null;
			} catch (IllegalStateException ignored) {
			}
		}
	}

	/**
	 * The bottom images stay visible but stop cycling; the counters are hidden while keeping their
	 * layout space.
	 */
	private void showFinishState() {
		Logger.info("TasksListController workstatus showFinish");
		bottomLayout.setVisibility(View.VISIBLE);
		conversionSpeedText.setVisibility(View.INVISIBLE);
		conversionSizeText.setVisibility(View.INVISIBLE);
		tipButton.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
		loadingProgressBar.clearAnimation();
		tipHandler.removeMessages(1);
		animating = false;
	}

	/**
	 * Same end result as showFinishState, reached from the warning branch.
	 */
	private void showWarningSuccessState() {
		Logger.info("TasksListController workstatus 警告 成功");
		conversionSpeedText.setVisibility(View.INVISIBLE);
		conversionSizeText.setVisibility(View.INVISIBLE);
		tipButton.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
		tipHandler.removeMessages(1);
		loadingProgressBar.clearAnimation();
		animating = false;
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the other states, the whole bottom image area is removed and only the tip button
	 * remains.
	 */
	private void showWarningState() {
		tipButton.setVisibility(View.VISIBLE);
		loadingProgressBar.setVisibility(View.GONE);
		loadingProgressBar.clearAnimation();
		animating = false;
		bottomLayout.setVisibility(View.GONE);
		tipHandler.removeMessages(1);
		conversionSpeedText.setVisibility(View.INVISIBLE);
		conversionSizeText.setVisibility(View.INVISIBLE);
	}

	/**
	 * The counters become visible; the spinner starts only if it is not already animating.
	 */
	private void showLoadingState() {
		conversionSizeText.setVisibility(View.VISIBLE);
		tipButton.setVisibility(View.GONE);
		conversionSpeedText.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		startLoadingAnimation();
	}

	/**
	 * The spinner block is skipped when views are not yet bound; the list and the no-task text are
	 * swapped regardless.
	 */
	public void showEmptyState() {
		if (loadingProgressBar != null) {
			loadingProgressBar.setVisibility(View.GONE);
			loadingProgressBar.clearAnimation();
			conversionSpeedText.setVisibility(View.INVISIBLE);
			conversionSizeText.setVisibility(View.INVISIBLE);
			tipHandler.removeMessages(1);
			animating = false;
		}
		taskList.setVisibility(View.GONE);
		noTaskText.setVisibility(View.VISIBLE);
	}

	public void showTaskList() {
		taskList.setVisibility(View.VISIBLE);
		noTaskText.setVisibility(View.GONE);
	}

	/**
	 * Does nothing while toastEnabled is false, so polling halts when paused. Each call adds one
	 * delayed post, so callers remove earlier posts to avoid parallel chains.
	 */
	private void scheduleRefresh() {
		if (!toastEnabled) {
			return;
		}
		tipHandler.postDelayed(refreshRunnable, 1000);
	}

	/**
	 * A single shared instance, so removeCallbacks(refreshRunnable) can cancel a pending poll.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			fetchTaskInfo();
		}
	};

	/** 开始转圈动画 */
	private void startLoadingAnimation() {
		// Without a loaded animation or while already animating, the spinner is left as it is.
		if (loadingAnimation != null && !animating) {
			animating = true;
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingProgressBar.startAnimation(loadingAnimation);
		}
	}

	@Override
	public void enableToast() {
		super.enableToast();
		Logger.info("TasksListController onResume");
		tipHandler.removeMessages(1);
		tipHandler.removeCallbacks(refreshRunnable);
		scheduleRefresh();
	}

	@Override
	public void disableToast() {
		super.disableToast();
		Logger.info("TasksListController onPause");
		tipHandler.removeMessages(1);
		tipHandler.removeCallbacks(refreshRunnable);
	}

	public void onStop() {
	}

	/**
	 * removeCallbacksAndMessages(null) clears everything queued on tipHandler; unregistering stops
	 * later network and browse events from reaching these views.
	 */
	public void onDestroy() {
		Logger.info(" TasksListController onDestroy");
		dismissTipDialog();
		tipHandler.removeCallbacks(refreshRunnable);
		tipHandler.removeMessages(1);
		tipHandler.removeCallbacksAndMessages(null);
		if (loadingProgressBar != null) {
			loadingProgressBar.clearAnimation();
			animating = false;
		}
		BrowseDispatcher.getInstance().removeListener(this);
		MiriZoApp.getInstance().removeEventListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_imgbtn:
			tipHandler.removeCallbacks(refreshRunnable);
			tipHandler.removeMessages(1);
			tipHandler.removeCallbacksAndMessages(null);
			activity.finish();
			break;
		case R.id.view_wifi_prompt:
			LocalIpProvider.openWifiSettings(activity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBrowse(String eventName, NewSsdp.SStateInfo state) {
		Logger.info("TasksListController update");
		if ("refresh.remove.vmsserver".equals(eventName)) {
			Logger.info(" TasksListController REFRESH_REMOVE_VMSSEVER");
			synchronized (lock) {
				onServerRemoved(state);
			}
		} else if ("refresh.find.vmsserver".equals(eventName)) {
			Logger.info(" TasksListController REFRESH_FIND_VMSSEVER");
			synchronized (lock) {
				onServerFound(state);
			}
		}
	}

	/**
	 * Acts only when the discovered uuid equals the saved "server_uuid". An empty port falls back
	 * to "33080", and a non-numeric port makes parseInt throw NumberFormatException. The fields
	 * and preferences are updated before the UI runnable restores the task views and schedules a
	 * poll.
	 */
	private void onServerFound(final NewSsdp.SStateInfo info) {
		final String uuid = info.device_uuid_;
		String savedUuid = PreferenceUtil.getString(activity,
				"server_uuid", null);
		if (savedUuid != null && uuid != null && savedUuid.equals(uuid)) {
			final String port = TextUtils.isEmpty(info.service_hostport_) ? "33080"
					: info.service_hostport_;
			serverPort = Integer.parseInt(port);
			serverIp = info.service_hostip_;
			PreferenceUtil.saveString(activity, "server_ip",
					serverIp);
			PreferenceUtil.saveString(activity, "server.name",
					info.device_name_);
			PreferenceUtil.saveInt(activity, "server_port",
					serverPort);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleText.setText(info.device_name_);
					serverNullText.setVisibility(View.GONE);
					taskList.setVisibility(View.VISIBLE);
					noTaskText.setVisibility(View.VISIBLE);
					conversionSpeedText.setVisibility(View.VISIBLE);
					conversionSizeText.setVisibility(View.VISIBLE);
					loadingProgressBar.setVisibility(View.VISIBLE);
					tipHandler.removeCallbacks(refreshRunnable);
					tipHandler.removeMessages(1);
					scheduleRefresh();
				}
			});
		}
	}

	/**
	 * The UI reset is posted first, while the fields are cleared at once on the calling thread.
	 * Because serverIp becomes null, later fetches return early until the server is found again.
	 */
	private void onServerRemoved(final NewSsdp.SStateInfo info) {

		final String uuid = info.device_uuid_;
		String savedUuid = PreferenceUtil.getString(activity,
				"server_uuid", null);
		if (savedUuid != null && uuid != null && savedUuid.equals(uuid)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleText.setText("");
					serverNullText.setVisibility(View.VISIBLE);
					taskList.setVisibility(View.GONE);
					conversionSpeedText.setVisibility(View.INVISIBLE);
					conversionSizeText.setVisibility(View.INVISIBLE);
					noTaskText.setVisibility(View.GONE);
					loadingProgressBar.setVisibility(View.GONE);
				}
			});
			serverIp = null;
			serverPort = -1;
			PreferenceUtil.saveString(activity, "server_ip", null);
			PreferenceUtil.saveString(activity, "server.name", null);
			PreferenceUtil.saveInt(activity, "server_port", -1);
		}
	}

	/**
	 * Reads the name that onServerFound stores, or empty after a removal.
	 */
	public void refreshServerName() {
		String serverName = PreferenceUtil.getString(activity,
				"server.name", "");
		titleText.setText(serverName);
	}

	@Override
	public void onEvent(Event event) {
		String eventName = event.getName();
		Logger.info("TasksListController handlerMessage id " + eventName);
		if ("refresh.network.connect".equals(eventName)) {
			onNetworkConnected();
		} else if ("refresh.network.disconnect".equals(eventName)) {
			onNetworkDisconnected();
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the controller alive. A cleared
	 * reference or a what other than 1 is ignored.
	 */
	private static class TipHandler extends Handler {

		private final WeakReference<TasksListController> controllerRef;

		public TipHandler(TasksListController controller) {
			controllerRef = new WeakReference<TasksListController>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TasksListController controller = controllerRef.get();
			if (controller != null && msg.what == 1) {
				// While paused, the message is dropped without reposting, which ends the image
				// loop until a state restarts the spinner.
				if (!controller.toastEnabled) {
					return;
				}
				Logger.info("TasksListController "
						+ " firstTag   " + controller.tipIndex );
				// Case n fades image n out and image n+1 in (case 4 returns to image 1), each fade
				// taking 1000 ms.
				switch (controller.tipIndex) {
				case 1:
					AnimationUtil.animateAlpha(controller.bottomImage1,
							1.0F, 0.0F, 1000);
					AnimationUtil.animateAlpha(controller.bottomImage2,
							0.0F, 1.0F, 1000);
					break;
				case 2:
					AnimationUtil.animateAlpha(controller.bottomImage2,
							1.0F, 0.0F, 1000);
					AnimationUtil.animateAlpha(controller.bottomImage3,
							0.0F, 1.0F, 1000);
					break;
				case 3:
					AnimationUtil.animateAlpha(controller.bottomImage3,
							1.0F, 0.0F, 1000);
					AnimationUtil.animateAlpha(controller.bottomImage4,
							0.0F, 1.0F, 1000);
					break;
				case 4:
					AnimationUtil.animateAlpha(controller.bottomImage4,
							1.0F, 0.0F, 1000);
					AnimationUtil.animateAlpha(controller.bottomImage1,
							0.0F, 1.0F, 1000);
					break;
				}
				controller.tipIndex++;

				if (controller.tipIndex > 4) {
					controller.tipIndex = 1;
				}

				// Reposts itself every 2000 ms, continuing until removeMessages(1) or a paused
				// controller stops it.
				controller.tipHandler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	}

}
