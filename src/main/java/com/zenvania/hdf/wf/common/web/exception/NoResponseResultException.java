/*
 * Signals an empty response result, carrying RUSULT_EMPTY_ERROR. ExceptionAdvice answers it with a
 * 404 problem.
 */
package com.zenvania.hdf.wf.common.web.exception;

import com.stdp.hdf.wf.common.core.exception.BaseException;
import com.stdp.hdf.wf.common.core.exception.ErrorEnum;

public class NoResponseResultException extends BaseException {

    public NoResponseResultException() {
        super(ErrorEnum.RUSULT_EMPTY_ERROR);
    }

}
