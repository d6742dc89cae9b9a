package blackboard.platform.ws;

import java.util.Hashtable;
import java.util.List;

/**
 * Performs all validation on incoming web service calls (including operation restrictions, IP
 * filtering, and SSL requirement).
 */
public class ValidationRules
  {
    private static final WebserviceLogger LOG = WebserviceLogger.getInstance();

    private static final String REJECTION_PREFIX = "Rejecting webservice call: ";

    /**
     * Validate the incoming web service request based on a variety of criteria. Only if all of
     * these criteria are met will it be allowed to continue.
     * 
     * @param webservice
     *          - the name of the web service
     * @param operation
     *          - the name of the operation on that web service
     * @param fromAddress
     *          - the address of the originator
     * @param transport
     *          - the security level that the originator used for the request
     */
    public static void validateServiceCall(String webservice, String operation, String fromAddress,
        String transport)
    {
      String error = null;
      String errorCode = null;

      // Checks run in a fixed order: active service, then operation restriction, then source
      // address, then transport. The first failure decides the error code, so a request that fails
      // several checks reports only the earliest one.
      boolean isActive = WebserviceConfiguration.isWebserviceActive(webservice);
      if(isActive)
      {
        /* Check the operation against the restricted ops on the current web service */
        boolean isValidOperation = isValidOperation(webservice, operation);
        if(isValidOperation)
        {
          boolean isValidCaller = isValidSourceIP(webservice, fromAddress);
          if(isValidCaller)
          {
            /* Finally, see if it should only be executed over an https protocol */
            if(WebserviceConfiguration.isSslRequired(webservice, operation)
                && !transport.equals("https"))
            {
              error = REJECTION_PREFIX + "request (" + webservice + "." + operation
                  + ") must be over https";
              errorCode = "WSFW006";
            }
          }
          else
          {
            error = REJECTION_PREFIX + "originator address (" + fromAddress
                + ") has been denied for " + webservice + "." + operation;
            errorCode = "WSFW007";
          }
        }
        else
        {
          error = REJECTION_PREFIX + "operation " + webservice + "." + operation + " is invalid";
          errorCode = "WSFW008";
        }
      }
      else
      {
        error = REJECTION_PREFIX + "Service " + webservice + " is not active (operation: "
            + operation + ")";
        errorCode = "WSFW009";
      }

      /* If there was a problem, throw an exception */
      if(error != null)
      {
        LOG.logError(error);
        AxisHelpers.throwWSException(errorCode, error);
      }
    }

    /**
     * Per-operation entries take precedence. AllowAny permits and AllowToolOnly denies; any other
     * entry, including Block, falls through to the service default. With no service, or a default
     * other than AllowAny, the call is denied.
     */
    public static boolean isServiceCallValidForUser(String webservice, String operation)
    {
      Hashtable<String, PerService.RestrictionType> invalidOperations = WebserviceConfiguration
          .getRestrictedOperations(webservice);
      if(invalidOperations != null)
      {
        PerService.RestrictionType opStatus = invalidOperations.get(operation);
        if(opStatus == PerService.RestrictionType.AllowAny) /* Always allowed. */
        {
          return true;
        }
        else if(opStatus == PerService.RestrictionType.AllowToolOnly) /* Tool only - deny. */
        {
          return false;
        }
      }

      /*
       * If not in list of invalid operations, then allow it only if the default is AllowAny
       */
      PerService service = WebserviceConfiguration.getService(webservice);
      if(service != null && service.defaultRestrict == PerService.RestrictionType.AllowAny)
      {
        return true;
      }

      return false;
    }

    /**
     * Checks against restricted operations list in the configuration and returns true if the
     * operation is valid. Note that if the operation is not in the list, it is considered valid.
     */
    private static boolean isValidOperation(String webservice, String operation)
    {
      boolean isValid = true;

      Hashtable<String, PerService.RestrictionType> invalidOperations = WebserviceConfiguration
          .getRestrictedOperations(webservice);
      if(invalidOperations != null)
      {
        /* See if the current method is in the list of invalid operations */
        PerService.RestrictionType opStatus = invalidOperations.get(operation);
        // Unlike the per-user check, a missing restriction table or an operation absent from it
        // counts as valid here.
        if(opStatus == PerService.RestrictionType.Block)
        /*
         * Only the 'Block' restriction invalidates it. Tool-only status doesn't invalidate it
         */
        {
          isValid = false;
        }
      }

      return isValid;
    }

    /**
     * Checks the originator address against the IP filters in the configuration and returns false
     * if it is denied. Note that if there are no filters, the IP is considered valid.
     */
    private static boolean isValidSourceIP(String webservice, String fromAddress)
    {
      List<IpFilter> ipFilters = WebserviceConfiguration.getIpFilters(webservice);

      return checkFilters(fromAddress, ipFilters);
    }

    /**
     * Checks the fromAddress against all IP filters to see if the IP in question is good, bad, or
     * undecided for the ipFilter being checked. A result of undecided is treated as "good" as is a
     * null ipFilter
     * 
     * @param fromAddress
     *          the IP address to validate
     * @param ipFilters
     *          the list the address will be validated against
     * @return true if the address is acceptable, false if it is not
     */
    public static boolean checkFilters(String fromAddress, List<IpFilter> ipFilters)
    {
      // With no filter list at all, every address is accepted without parsing it.
      if(ipFilters == null)
        return true;

      IpFilter.IpParts fromIp = null;
      boolean isValid = true;
      if(ipFilters != null)
      {
        try
        {
          fromIp = new IpFilter.IpParts(fromAddress);
        }
        catch(IllegalArgumentException e)
        {
          // An address that is not dotted IPv4 (IPv6, "Unknown") counts as all wildcards, so only
          // a catch-all rule decides it.
          fromIp = new IpFilter.IpParts("*");
        }
        // Filters are consulted in list order and the first GOOD or BAD verdict wins. If every
        // filter is undecided, or the list is empty, the address stays accepted.
        for(IpFilter filter : ipFilters)
        {
          IpFilter.IpStatus status = filter.isIpOk(fromIp);
          if(status == IpFilter.IpStatus.GOOD)
          {
            isValid = true;
            break;
          }
          else if(status == IpFilter.IpStatus.BAD)
          {
            isValid = false;
            break;
          }
        }
      }

      return isValid;
    }

    /**
     * This checks the requesting IP address of the thread that calls this method against the IP
     * filter for a specific vendor and program of the web service being executed.
     * 
     * @param clientVendorId
     *          client vendor id to check
     * @param clientProgramId
     *          client program id to check valid IPs against
     * @return true if the requesting IP address is valid, false otherwise
     */
    public static boolean isValidVendorSourceIP(String clientVendorId, String clientProgramId)
    {
      // This relies on a context already being saved on the calling thread. Otherwise
      // getFromThread supplies "Unknown" for both the service and the address.
      WebserviceContext ws = WebserviceContext.getFromThread();
      String webservice = ws.getWebservice();
      String fromAddress = ws.getFromAddress();

      List<IpFilter> ipFilters = WebserviceConfiguration.getIpFilters(webservice, clientVendorId,
          clientProgramId);

      return checkFilters(fromAddress, ipFilters);
    }

    /**
     * Determines whether or not a specific vendor program is enabled or disabled.
     * 
     * @param clientVendorId
     * @param clientProgramId
     * @return true if there is no configured client for the specified vendor id and program id,
     *         or if that client is marked available.
     */
    public static boolean isVendorProgramEnabled(String clientVendorId, String clientProgramId)
    {
      WsClient client = WebserviceConfiguration.getClientByName(clientVendorId, clientProgramId);

      // A program with no configuration entry is treated as enabled, so only an explicit entry
      // with its available flag unset disables it.
      if(client == null)
      {
        /*
         * If there is no specific entry for the vendor and program, then the default is to have
         * it enabled
         */
        return true;
      }
      else if(client.getAvailableInd())
      {
        return true;
      }

      return false;
    }
  }
