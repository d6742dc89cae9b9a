/*
 * Turns a message template into text for one notification: getResolver takes the base resolver and
 * registers a DistributionMessageResolver built from the given info, and formatMessage runs the
 * template through it so nautilus values come from that info.
 */
package blackboard.platform.nautilus.internal;

import blackboard.util.resolver.Resolver;

public class DistributionMessageFormatter
{
  public static Resolver getResolver(NotificationDistributionInfo notificationDistributionInfo)
  {
    final Resolver resolver = Resolver.getBaseResolver();
    final DistributionMessageResolver messageResolver  = new DistributionMessageResolver(notificationDistributionInfo);
    resolver.registerResolverComponent(messageResolver);
    return resolver;
  }

  public static String formatMessage(String messageTemplate, NotificationDistributionInfo notificationDistributionInfo)
  {
    final Resolver resolver = getResolver(notificationDistributionInfo);
    final String formattedMessage = resolver.resolve(messageTemplate);
    return formattedMessage;
  }
}
