package com.brareno.core.model.purchase;

public class GoogleIAPRequest {

	// 상품고유 아이디
	private String	inappId;
	// 구매 결제 아이디와 연관되어 있는 인증 아이디
	private String	payload;
	// 소모성 / 비소모성 구분
	private String	useType;

	public GoogleIAPRequest()
	{

	}

	/**
	 * The parameter names differ from the fields: iapProductId is stored as inappId and
	 * developerPayload as payload.
	 */
	public GoogleIAPRequest(String iapProductId, String developerPayload, String useType)
	{
		this.inappId = iapProductId;
		this.payload = developerPayload;
		this.useType = useType;
	}

	public String getInAppProductId()
	{
		return inappId;
	}

	public String getDeveloperPayload()
	{
		return payload;
	}

	public String getUseType()
	{
		return useType;
	}
}
