/*
 * A screen that lists the user's friends in a grid and lets each one be blocked or unblocked.
 * consistGridView fetches the first page of QUERY_SIZE friends and creates the adapter. The scroll
 * listener then appends later pages whenever the last row becomes visible. Each FriendItem wraps a
 * ContactFriend whose status code ("BLIND" or "OK") drives the row's buttons. A button press goes
 * through BtnClickListener to setFriendBlock, which asks the server to change the state and flips
 * the local status only when the server returns true. Closing by the title button, by back, or by
 * the error and empty-list dialogs goes through FinishAndEventCall, which finishes the screen and
 * notifies JSONManager.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

public class PPFriendBlock extends PPWhiteBaseDialog {

	GridView gvFriend;
	List<FriendItem> friendList = new ArrayList<FriendItem>();
	BlockAdapter friendAdapter;

	/**
	 * Set while a next-page request is in flight so repeated scroll events do not start
	 * overlapping requests; both callbacks clear it.
	 */
	boolean isItemRequesting = false;

	/**
	 * Becomes true once a page reports no more items, after which scrolling to the end no longer
	 * fetches.
	 */
	boolean isAllItemRequested = false;

	/**
	 * Page size used for both the first request and every later page request.
	 */
	private static final int QUERY_SIZE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		setTitle(getString(R.string.pp_friend_block));

		gvFriend = (GridView) findViewById(R.id.friend_break);
		titleView.setCloseImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishAndEventCall();
			}
		});

		// Must run before scrolling can load more, because friendAdapter is created only in its
		// success callback.
		consistGridView();
		gvFriend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount is 0 until the adapter exists, so this guard also keeps
				// friendAdapter non-null below. Matching friendList.size() means the grid already
				// shows every loaded item.
				if (totalItemCount > 0 && (totalItemCount == friendList.size())) {
					// Fires when the last loaded row is on screen, e.g. first visible 12 plus 8
					// visible equals 20 total.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (!isItemRequesting && !isAllItemRequested) {
							isItemRequesting = true;
							// The offset is the current list size, so with 20 friends loaded the
							// request asks for PagingParam(20, 20).
							PPCore.getInstance().listFriendAll(
									new ApiCallbackAdapter<ContactPagingList<ContactFriend>>() {
										@Override
										public void onError(Throwable e) {
											PPLog.e("listFriendAll onError:"
													+ e);
											isItemRequesting = false;
										}

										@Override
										public void onSuccess(
												ContactPagingList<ContactFriend> result) {
											for (int i = 0; i < result
													.getMorelist().getList()
													.size(); i++) {
												ContactFriend contactFriend = result
														.getMorelist()
														.getList().get(i);

												friendList
														.add(new FriendItem(contactFriend,
																null));
											}
											friendAdapter
													.notifyDataSetChanged();
											isItemRequesting = false;

											// Any page without more items ends paging for the life
											// of the screen.
											if (!result.getMorelist()
													.isHasMore()) {
												isAllItemRequested = true;
											}
										}
									}, new PagingParam(friendList.size(),
											QUERY_SIZE));
						}
					}
				}
			}
		});
	}

	@Override
	protected void init() {
		layoutId = R.layout.pp_white_base_noscroll_screen;
		PPLog.d("pplus", "PPFriendBlock init() called!");
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_friend_break;
	}

	/**
	 * Holds one friend plus its lazily created profile image, so an image is loaded once per item
	 * rather than once per row rebind.
	 */
	private class FriendItem {
		ContactFriend friend;
		PPUrlImage profileImage;

		public FriendItem(ContactFriend friend, PPUrlImage image) {
			this.friend = friend;
			this.profileImage = image;

		}

		boolean isBlock() {
			// Blocked state is read straight from the friend's status code, so setBlock and
			// isBlock always agree with the model object.
			return friend.getStatusCd().equals("BLIND");
		}

		void setBlock(boolean flag) {
			if (flag) {
				friend.setStatusCd("BLIND");
			} else {
				friend.setStatusCd("OK");
			}
		}
	}

	class BlockAdapter extends ArrayAdapter<FriendItem> {

		public BlockAdapter(List<FriendItem> items) {
			super(getApplicationContext(),
					R.layout.pp_white_diag_friend_break_item, items);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final FriendItem item = getItem(position);

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				convertView = inflater.inflate(
						R.layout.pp_white_diag_friend_break_item, parent, false);
			}
			final ImageView ivProfile = (ImageView) convertView
					.findViewById(R.id.profile_image);
			ImageView ivProfileBlock = (ImageView) convertView
					.findViewById(R.id.profile_block_image);
			// The first bind creates the image loader. Later binds reuse it and set the bitmap
			// only once loading has completed.
			if (item.profileImage == null) {
				item.profileImage = new PPUrlImage(
						Utility.getBitmapDrawable(
								R.drawable.pp_user_icon_default, getResources()),
						Utility.getBitmapDrawable(R.drawable.pp_bg_loading,
								getResources()), item.friend.getProfileImgUrl());
				ivProfile.setImageDrawable(item.profileImage
						.getPromotionBannerImg(new PPImageCallbackTimeOut() {
							@Override
							public void onImageLoaded(BitmapDrawable result) {
								// Rows are recycled, so the loaded bitmap is applied only if this
								// position is still on screen; otherwise ivProfile may now belong
								// to another friend.
								if (position >= gvFriend
										.getFirstVisiblePosition()
										&& position <= gvFriend
												.getLastVisiblePosition()) {
									ivProfile.setImageDrawable(result);
								}
							}

							@Override
							protected void onTimeOut(String url) {

							}
						}));
			} else if (item.profileImage.isLoadingComplete()) {
				ivProfile.setImageDrawable(item.profileImage.getImage());
			}
			TextView tvNickname = (TextView) convertView
					.findViewById(R.id.txt_nickname);
			tvNickname.setText(item.friend.getNickname());

			Button btnBlock = (Button) convertView.findViewById(R.id.btn_block);
			Button btnUnblock = (Button) convertView
					.findViewById(R.id.btn_unblock);
			// A blocked friend shows the block overlay and only the unblock button. An unblocked
			// friend shows only the block button.
			if (item.isBlock()) {
				ivProfileBlock.setVisibility(View.VISIBLE);
				btnBlock.setVisibility(View.GONE);
				btnUnblock.setVisibility(View.VISIBLE);
			} else {
				ivProfileBlock.setVisibility(View.GONE);
				btnBlock.setVisibility(View.VISIBLE);
				btnUnblock.setVisibility(View.GONE);
			}
			// Both buttons share one listener type because the action taken depends on the item's
			// current state, not on which button was pressed.
			btnBlock.setOnClickListener(new BtnClickListener(item));
			btnUnblock.setOnClickListener(new BtnClickListener(item));

			return convertView;
		}
	}

	private class BtnClickListener implements View.OnClickListener {

		FriendItem mItem;

		public BtnClickListener(FriendItem item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			// Blocking asks for confirmation first and proceeds only on the positive button.
			// Unblocking is sent immediately.
			if (!mItem.isBlock()) {
				AlertDialog dialog = UIHelper.makeConfirmDiag(
						PPFriendBlock.this,
						getString(R.string.pp_friend_block_noti1), true,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlgInterface,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									setFriendBlock(mItem);
									break;
								default:
									break;
								}
							}
						}, R.string.pp_confirm);

				try {
					dialog.show();
				} catch (Exception e) {
				}

			} else {
				setFriendBlock(mItem);
			}
		}

	}

	@Override
	public void onBackPressed() {
		FinishAndEventCall();
	}

	/**
	 * Loads the first page at offset 0. On failure it shows the generic message, plus the server's
	 * resultMsg for an ApiFailException, and confirming closes the screen.
	 */
	private void consistGridView() {
		PPCore.getInstance().listFriendAll(
				new ApiCallbackAdapter<ContactPagingList<ContactFriend>>() {
					@Override
					public void onError(Throwable e) {
						PPLog.e("pplus", "listFriendAll onError:" + e);
						String errorMsg = getString(R.string.pp_err_message_fail2);
						if( e instanceof ApiFailException ) {
							ApiFailException ae = (ApiFailException)e;
							errorMsg += ( '\n' + ae.resultMsg );
						}
						
						AlertDialog dialog = UIHelper.makeConfirmDiag(
								PPFriendBlock.this,
								errorMsg,
								false, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											FinishAndEventCall();
											break;
										default:
											break;
										}
									}
								}, R.string.pp_confirm);
						try {
							dialog.show();
						} catch (Exception e1) {
						}

					}

					@Override
					public void onSuccess(
							ContactPagingList<ContactFriend> result) {

						// An empty first page shows a notice whose confirm button closes the
						// screen, and no adapter is created.
						if (result.getMorelist().getList().size() == 0) {

							AlertDialog dialog = UIHelper.makeConfirmDiag(
									PPFriendBlock.this,
									getString(R.string.pp_friend_block_noti2),
									false, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												FinishAndEventCall();
												break;
											default:
												break;
											}
										}
									}, R.string.pp_confirm);

							try {
								dialog.show();
							} catch (Exception e) {
							}

						} else {

							for (int i = 0; i < result.getMorelist().getList()
									.size(); i++) {
								ContactFriend friend = result.getMorelist()
										.getList().get(i);
								friendList.add(new FriendItem(friend, null));
							}

							// The adapter is backed by friendList itself, so later pages added to
							// the list appear after notifyDataSetChanged.
							friendAdapter = new BlockAdapter(friendList);
							gvFriend.setAdapter(friendAdapter);

						}

					}
				}, new PagingParam(0, QUERY_SIZE));
	}

	/**
	 * Requests the opposite of the item's current state, e.g. a friend with status "OK" is sent
	 * true to block.
	 */
	private void setFriendBlock(final FriendItem item) {

		PPCore.getInstance().setFriendBlock(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				PPLog.e("setFriendBlock onError" + e);
			}

			@Override
			public void onSuccess(Boolean result) {
				// The local status flips only after the server returns true, and the grid is
				// redrawn to swap the buttons.
				if (result) {
					item.setBlock(!item.isBlock());
					friendAdapter.notifyDataSetChanged();
				} else {
					// A false result shows an error dialog only when the friend is currently
					// blocked, i.e. when unblocking failed. A failed block attempt is not
					// reported.
					if (item.isBlock()) {
						AlertDialog dialog = UIHelper.makeConfirmDiag(
								PPFriendBlock.this,
								getString(R.string.pp_friend_block_error1),
								false, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}, R.string.pp_confirm);
						try {
							dialog.show();
						} catch (Exception e) {
						}
					}
				}
			}
		}, item.friend.getMemberId(), !item.isBlock());
	}

	/**
	 * Every path that closes the screen, except the early invalid-instance exit in onCreate, goes
	 * through this method, so the view-close event is sent with 4.
	 */
	private void FinishAndEventCall() {
		finish();
		JSONManager.invokeOnViewClose(4);
	}

}
