/*
 * Five request codes and five result codes; each request code equals the result code with the same
 * suffix, from 11 to 55.
 */
package com.ellelix.zcgamesdk.plugin.module.base;

public interface Constants {


    int REQUEST_CODE_1 = 11;
    int REQUEST_CODE_2 = 22;
    int REQUEST_CODE_3 = 33;
    int REQUEST_CODE_4 = 44;
    int REQUEST_CODE_5 = 55;


    int RESULT_CODE_1 = 11;
    int RESULT_CODE_2 = 22;
    int RESULT_CODE_3 = 33;
    int RESULT_CODE_4 = 44;
    int RESULT_CODE_5 = 55;

}
