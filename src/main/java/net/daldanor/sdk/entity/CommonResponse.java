package net.daldanor.sdk.entity;

/**
 * APIレスポンスの共通部分（status, errorCode, errorMessage の封筒は OrcaCore が直接読む）
 *
 */
public class CommonResponse {
}
