package com.brareno.core.model.purchase;

/**
 * The fields are package-private with no setters, so only code in this package can fill them.
 * Unset fields stay null, 0 or false.
 */
public class GoogleIAPResult {
	// 결제가 끝나고 핌이 부여한 구매 트랜잭션 아이디(결제완료후 핌+에서 만들어주는 결제아이디)
	String	orderId;
	// 인앱결제시 넣은 상품 아이디
	String	productId;
	// 상품의 설정 / 소모성과 비소모성 나눔
	String	productType;
	// 결제아이디와 함께 인증에 사용되는 정보 / 결제를 진행할때 입력받는 유니크 스트링 (인증역할)
	String	payId;
	// 게임에서 사용자를 식별하기 위해 결제시 넘기는 사용자 정보
	String	userPayload;
	// 개발자가 요청시 필요한 든 정보
	String	developerPayload;
	// 핌 결제 아이디
	String	purchaseToken;
	// 구글 결제 아이디
	String	googlePurchaseToken;
	// 결제 요청 시간 / 유니크한 값(구매 아이디를 만들때 사용)
	long	time;
	// 구매요청이 성공했는지 실패했는지 체크 true / false
	boolean	result;

	// 게임관리자 붙임 처리를 했는지 안했는지
	boolean	isEffected;

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @return the payId
	 */
	public String getPayId() {
		return payId;
	}

	/**
	 * @return the productType
	 */
	public String getProductType() {
		return productType;
	}

	/**
	 * @return the developerPayload
	 */
	public String getDeveloperPayload() {
		return developerPayload;
	}

	/**
	 * @return the userPayload
	 */
	public String getUserPayload() {
		return userPayload;
	}

	/**
	 * @return the googlePurchaseToken
	 */
	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}

	/**
	 * @return the purchaseToken
	 */
	public String getPurchaseToken() {
		return purchaseToken;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return the result
	 */
	public boolean getResult() {
		return result;
	}
	/**
	 * @return the isEffected
	 */
	public boolean getIsEffected() {
		return isEffected;
	}

	/**
	 * Prints every field, including both purchase tokens and both payloads, so logging the object
	 * writes all of them out in full.
	 */
	@Override
	public String toString() {
		return "GoogleIAPResult [orderId=" + orderId + ", productId="
				+ productId + ", productType=" + productType + ", payId="
				+ payId + ", userPayload=" + userPayload
				+ ", developerPayload=" + developerPayload
				+ ", purchaseToken=" + purchaseToken
				+ ", googlePurchaseToken=" + googlePurchaseToken + ", time="
				+ time + ", result=" + result
				+ ", isEffected=" + isEffected + "]";
	}
}
