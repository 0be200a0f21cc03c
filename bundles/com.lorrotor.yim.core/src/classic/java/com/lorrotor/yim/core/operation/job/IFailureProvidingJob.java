package com.lorrotor.yim.core.operation.job;

/**
 * <p>Jobs that implement this interface are able to provide the failure they
 * encountered during execution.</p>
 * 
 */
public interface IFailureProvidingJob {

  Throwable getFailureCause();

}
