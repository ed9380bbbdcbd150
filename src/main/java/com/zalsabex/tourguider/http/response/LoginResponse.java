package com.zalsabex.tourguider.http.response;

import com.zalsabex.tourguider.vo.SessionVo;

/**
 * Answer of both login calls; it carries the fields of the SessionVo that it becomes.
 */
public class LoginResponse extends SessionVo {
}
