package com.zalsabex.tourguider.http.response;

import com.zalsabex.tourguider.vo.SessionVo;

/**
 * Answer of both login calls; it carries the fields that are copied into the stored SessionVo.
 */
public class LoginResponse extends SessionVo {
}
