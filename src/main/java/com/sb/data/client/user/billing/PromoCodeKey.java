/*
 * EntityKey subtype for promo codes, adding only a fixed serial version and a no-argument
 * constructor.
 */
package com.sb.data.client.user.billing;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.user.billing.PromoCodeKey")
public class PromoCodeKey extends EntityKey
{
   
   private static final long serialVersionUID = -610411302219267306L;
   
   public PromoCodeKey()
   {
      super();
   }
}
